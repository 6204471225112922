package garteto;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.newland.audio.DecodeResult;
import com.newland.audio.PulseDecoder;
import com.newland.audio.SendStatus;
import com.newland.audio.SenderHost;
import com.newland.audio.SignalSender;

/**
 * CommPort for the reader on the headset jack (Transport.AUDIO), over the audio modem of com.newland.audio. Each write
 * goes out as one frame that SignalSender plays (two lead bytes, the second carrying the sender's flags, then the
 * bytes); the microphone is recorded, each reply frame is decoded by PulseDecoder (pulse width) once its signal has
 * ended, and its payload joins the receive buffer. Connecting needs the headset plugged in (AudioState).
 */
final class AudioTransport extends QueuedPort implements SenderHost {

    /**
     * 44.1 kHz mono 16-bit; record's buffer of RATE * 4 holds 176,400 samples, or 4 s.
     */
    private static final int RATE = 44100;
    private final String logTag = "CommAudio";
    private Context context;
    private AudioManager audioManager;
    private SignalSender sender;
    private Thread recordThread;

    @Override
    public void init(Context ctx) {
        context = ctx;
        audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        AudioState.instance = new AudioState();
        // Unregistered in destroy; connect refuses until this receiver reports the headset plugged
        // in.
        ctx.registerReceiver(AudioState.instance, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    public void destroy() {
        super.destroy();
        if (AudioState.instance != null) {
            context.unregisterReceiver(AudioState.instance);
            AudioState.instance = null;
        }
    }

    @Override
    public boolean connect(String data) {
        Log.d(logTag, "connect:" + data);
        // Stops any earlier session first, so a second connect cannot leave two record threads
        // running.
        disconnect();
        if (AudioState.instance == null || !AudioState.instance.pluggedIn) {
            return false;
        }
        AudioRecord recorder = null;
        try {
            // The buffer is at least 8192 bytes, or the device minimum when that is larger.
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(8192, AudioRecord.getMinBufferSize(RATE,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
            recorder.startRecording();
        } catch (Exception e) {
            // no RECORD_AUDIO permission, or the microphone is taken
            Log.w(logTag, "record: " + e.getMessage());
            if (recorder != null) {
                // A recorder that failed to start still holds the microphone until released.
                recorder.release();
            }
            return false;
        }
        // -1 means no decode status yet; record never stores -1 here.
        AudioDevice.code = -1;
        // Drops bytes left over from a previous session before the new reader starts.
        clearBuffer();
        sender = new SignalSender(this);
        sender.startPlayback();
        // Set before the thread starts, or record's loop would exit at once.
        connected = true;
        final AudioRecord input = recorder;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(input);
            }
        }, "AudioTransport");
        recordThread.start();
        return true;
    }

    /** Records until disconnect, keeping up to 4 s; decodes what it holds each time the signal has stopped. */
    private void record(AudioRecord recorder) {
        short[] pcm = new short[RATE * 4];
        int n = 0;
        try {
            while (connected) {
                // At most 1024 samples per read, and never past the buffer's end.
                int got = recorder.read(pcm, n, Math.min(1024, pcm.length - n));
                // Zero or an error code: wait 10 ms and retry while still connected.
                if (got <= 0) {
                    ByteUtils.sleepMs(10);
                    continue;
                }
                n += got;
                // Decodes only after the signal has ended or the 4 s buffer is full.
                if (n < pcm.length && PulseDecoder.findSignalEnd(pcm, 0, n) < 0) {
                    continue;
                }
                DecodeResult reply = PulseDecoder.decode(1, pcm, n);
                // Status 0 is a whole frame; e.g. L1 L0 = 11 23 gives a payload of 0x123 = 291
                // bytes.
                if (reply.status == 0) {
                    // A5 L1 L0 payload CS 5A, the low 12 bits of L1 L0 the payload's length
                    received(reply.data, 3, (reply.data[1] & 0x0F) << 8 | reply.data[2] & 0xFF);
                    ProtocolState.recvHeaderData = ByteUtils.bytesToHex(reply.data, 6);
                    // After a frame the buffer starts over empty.
                    n = 0;
                } else if (n > 500) {
                    // nothing whole yet: keep the last 500 samples, where a signal may be starting
                    System.arraycopy(pcm, n - 500, pcm, 0, 500);
                    n = 500;
                }
                // Any status other than -1, 0 included, replaces AudioDevice.code.
                if (reply.status != -1) {
                    AudioDevice.code = reply.status;
                }
            }
        } finally {
            // The record thread owns the recorder and stops and releases it when the loop ends,
            // even after an exception.
            recorder.stop();
            recorder.release();
        }
    }

    @Override
    public int write(byte[] data, int offset, int length) {
        // Leaves room for the two lead bytes that precede the data in each frame.
        byte[] frame = new byte[length + 2];
        System.arraycopy(data, offset, frame, 2, length);
        sender.sendFrame(frame, true);
        // Always returns length; sendFrame gives no count back here.
        return length;
    }

    @Override
    public void disconnect() {
        // Cleared first so record's loop ends and the join below returns.
        connected = false;
        if (recordThread != null) {
            try {
                // Waiting here releases the recorder before the sender stops or a new connect
                // begins.
                recordThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            recordThread = null;
        }
        if (sender != null) {
            sender.stop();
            sender = null;
        }
    }

    @Override
    public AudioManager getAudioManager() {
        return audioManager;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public void report(SendStatus status) {
        Log.w(logTag, "audio out: " + status);
        // A playback fault ends the session: the record loop sees connected false and stops.
        connected = false;
    }
}
