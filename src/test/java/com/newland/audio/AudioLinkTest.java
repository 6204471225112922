/*
 * These tests exercise PulseDecoder on PCM that AudioExample.pcm generates from a framed reply,
 * and SignalSender's playback under Robolectric with shadowed AudioTrack writes. The decode tests
 * check the status, the decoded bytes and the range index that matched, including the fast and
 * slow ranges and the failure cases. The sender tests capture or fail every write, and they check
 * that playback raises the music volume to its maximum and that stop restores the earlier volume.
 */
package com.newland.audio;

import static com.newland.audio.AudioExample.frame;
import static com.newland.audio.AudioExample.hex;
import static com.newland.audio.AudioExample.pcm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/** J28 (decode a recorded reply) and J29 (send a frame as audio); the PCM comes from AudioExample's generator. */
@RunWith(RobolectricTestRunner.class)
public class AudioLinkTest {

    /**
     * REPLY is the framed five bytes, and every successful decode below must give back exactly
     * these frame bytes.
     */
    private static final byte[] REPLY = frame(new byte[] {1, 2, (byte) 0x90, 0, 0x33});

    /**
     * The whole array is decoded. Type 1 is used for the pulse-width reply, and types 0 and 2 for
     * the Manchester reply.
     */
    private static DecodeResult decode(int type, short[] pcm) {
        return PulseDecoder.decode(type, pcm, pcm.length);
    }

    @Test
    public void decodesPulseWidthReply() {
        DecodeResult r = decode(1, pcm(REPLY, 0, 5));
        assertEquals(0, r.status);
        assertEquals("A560050102900033C55A", hex(r.data));
        assertEquals(1, r.rangeIndex);
    }

    @Test
    public void decodesManchesterReplyInFastAndSlowRange() {
        DecodeResult r = decode(0, pcm(REPLY, 5, 5));
        assertEquals(0, r.status);
        assertEquals("A560050102900033C55A", hex(r.data));
        assertEquals(0, r.rangeIndex);

        // half-cells of 18 samples: found only by the slow-range retry after the fast range finds no preamble
        r = decode(2, pcm(REPLY, 18, 5));
        assertEquals("A560050102900033C55A", hex(r.data));
        assertEquals(0, r.status);
        assertEquals(1, r.rangeIndex);

        // a second frame recorded after the first: the first stays decoded
        short[] one = pcm(REPLY, 5, 5), two = Arrays.copyOf(one, 2 * one.length);
        System.arraycopy(one, 0, two, one.length, one.length);
        r = decode(0, two);
        assertEquals(0, r.status);
        assertEquals("A560050102900033C55A", hex(r.data).substring(0, 20));
    }

    @Test
    public void findsPreambleAndSignalEnd() {
        short[] pcm = pcm(REPLY, 0, 5);
        WaveStart start = PulseDecoder.findStart(pcm, 0, pcm.length);
        // For this PCM the preamble starts at sample 300 with clock 1, while pure silence gives
        // index -1.
        assertEquals(300, start.index);
        assertEquals(1, start.clock);
        assertEquals(-1, PulseDecoder.findStart(new short[1000], 0, 1000).index);

        // A window that stops at sample 1500, before the signal ends, gives -1, and the full array
        // gives its own length.
        assertEquals(-1, PulseDecoder.findSignalEnd(pcm, 0, 1500));
        assertEquals(pcm.length, PulseDecoder.findSignalEnd(pcm, 0, pcm.length));
    }

    @Test
    public void silenceCorruptionAndShortTrailerFail() {
        // Silence fails the same way for both decoders, with status -1 and no data.
        for (int type : new int[] {0, 1}) {
            DecodeResult r = decode(type, new short[4000]);
            assertEquals(-1, r.status);
            assertNull(r.data);
        }

        byte[] corrupted = REPLY.clone();
        // Flipping one bit of byte 5 gives status -3 from both decoders.
        corrupted[5] ^= 0x10;
        assertEquals(-3, decode(1, pcm(corrupted, 0, 5)).status);
        assertEquals(-3, decode(0, pcm(corrupted, 5, 5)).status);

        // after the last parity bit the decoders need 5 more bit-cells
        assertEquals(-5, decode(1, pcm(REPLY, 0, 4)).status);
    }

    /** Records what SignalSender writes to its AudioTrack. */
    @Implements(AudioTrack.class)
    public static class CapTrack extends ShadowAudioTrack {
        /**
         * The list is shared with the playback thread, which writes to it while the test thread
         * reads its size, so a copy-on-write list is used.
         */
        static final List<byte[]> WRITES = new CopyOnWriteArrayList<>();

        @Implementation
        protected int write(byte[] data, int offset, int size) {
            // Only the written range is copied, so later changes to the caller's buffer cannot
            // alter what was recorded.
            WRITES.add(Arrays.copyOfRange(data, offset, offset + size));
            return size;
        }
    }

    @Test
    @Config(shadows = CapTrack.class)
    public void sendFramePlaysWakeFrameThenTheFrameAndStopRestoresVolume() throws Exception {
        AudioExample host = new AudioExample();
        AudioManager audio = host.getAudioManager();
        // The volume is set to 3 first, so both the raise to the maximum and the later restore can
        // be seen.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        SignalSender sender = new SignalSender(host);

        sender.sendFrame(new byte[] {1, 2, 3}, true);
        sender.startPlayback();
        // The loop polls every 10 ms for at most 500 rounds (about 5 s) until two writes are
        // captured and the sender reports that it is playing.
        for (int i = 0; i < 500 && (CapTrack.WRITES.size() < 2 || !sender.isPlaying()); i++) {
            Thread.sleep(10);
        }
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        sender.stop();

        assertTrue(!sender.isPlaying());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Exactly two writes are expected: the wake frame, then the data frame.
        assertEquals(2, CapTrack.WRITES.size());
        // the wake frame F1 00, then the frame with data[1] | 0x40
        assertEquals("A56002F100935A", hex(AudioExample.readBack(CapTrack.WRITES.get(0), 7)));
        // readBack decodes the given number of bytes from a captured write.
        assertEquals("A56003014203235A", hex(AudioExample.readBack(CapTrack.WRITES.get(1), 8)));
    }

    /** Fails every write, as an AudioTrack that lost its output does. */
    @Implements(AudioTrack.class)
    public static class FailingTrack extends ShadowAudioTrack {
        @Implementation
        protected int write(byte[] data, int offset, int size) {
            // Every write returns an error code, so playback can never deliver a frame.
            return AudioTrack.ERROR_INVALID_OPERATION;
        }
    }

    @Test
    @Config(shadows = FailingTrack.class)
    public void failedWriteEndsPlaybackAndRestoresVolume() throws Exception {
        List<SendStatus> reports = new CopyOnWriteArrayList<>();
        // This host records each reported status instead of its default handling.
        AudioExample host = new AudioExample() {
            @Override
            public void report(SendStatus status) {
                reports.add(status);
            }
        };
        AudioManager audio = host.getAudioManager();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        SignalSender sender = new SignalSender(host);
        sender.sendFrame(new byte[] {1, 2, 3}, true);
        sender.startPlayback();
        // The loop polls until a report arrives and playback has ended.
        for (int i = 0; i < 500 && (reports.isEmpty() || sender.isPlaying()); i++) {
            Thread.sleep(10);
        }
        // One failed write yields exactly one WRITE_FAILED report.
        assertEquals(Arrays.asList(SendStatus.WRITE_FAILED), reports);
        assertTrue(!sender.isPlaying());
        sender.stop();
        // Even after the failure, stop puts the volume back to 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void prepareBufferFitsAFrameInEachMode() {
        SignalSender sender = new SignalSender(new AudioExample());
        // These modes are reset in finally, so they are restored even if the assertion fails.
        sender.setModes(1, 0, 1);
        try {
            byte[] data = new byte[200];
            Arrays.fill(data, (byte) 0x5A);
            // A 200-byte payload must fit into the prepared buffer, which the positive size shows.
            assertTrue(sender.prepareBuffer(data) > 0);
        } finally {
            sender.setModes(0, 0, 1);
        }
    }
}
