package stubs.reader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.newland.audio.AudioExample;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Puts a reader stand-in on Robolectric's headset jack: the headset is plugged in (sticky ACTION_HEADSET_PLUG), what
 * the app plays (ShadowAudioTrack) is read back as SignalSender's frames (AudioExample.readBack) whose bytes after the
 * two lead bytes go to the reader, and the reader's bytes come back to the microphone (ShadowAudioRecord) as frames of
 * up to 256 bytes in the decoders' pulse-width format (AudioExample.frame, pcm), silence in between. Call it before
 * each Controller.connectPos; the link ends when the app's sender stops.
 */
public final class AudioReaderLink {

    private AudioReaderLink() {
    }

    public static void attach(MfReader reader) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        PipedInputStream fromApp = new PipedInputStream(4096);
        final PipedOutputStream toReader = new PipedOutputStream(fromApp);
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> {
            byte[] head = AudioExample.readBack(pcm, 3);
            int n = (head[1] & 0x0F) << 8 | head[2] & 0xFF;
            byte[] frame = AudioExample.readBack(pcm, n + 5);
            try {
                if (frame[0] == (byte) 0xA5 && n > 2) {
                    toReader.write(frame, 5, n - 2);
                    toReader.flush();
                }
            } catch (IOException e) {
                // the reader of an earlier link is gone
            }
        });
        final ConcurrentLinkedQueue<short[]> replies = new ConcurrentLinkedQueue<short[]>();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private short[] playing = new short[0];
            private int at;

            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                if (at == playing.length && replies.peek() != null) {
                    playing = replies.poll();
                    at = 0;
                }
                int n = Math.min(size, playing.length - at);
                if (n == 0) {
                    // silence, in real time at 44.1 kHz
                    try {
                        Thread.sleep(size / 44);
                    } catch (InterruptedException e) {
                        return 0;
                    }
                    Arrays.fill(audio, offset, offset + size, (short) 0);
                    return size;
                }
                System.arraycopy(playing, at, audio, offset, n);
                at += n;
                return n;
            }
        });
        reader.start(fromApp, new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                for (int i = 0; i < len; i += 256) {
                    byte[] chunk = Arrays.copyOfRange(b, off + i, off + Math.min(len, i + 256));
                    replies.add(AudioExample.pcm(AudioExample.frame(chunk), 0, 5));
                }
            }
        });
    }
}
