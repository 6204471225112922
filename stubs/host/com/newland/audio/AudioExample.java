package com.newland.audio;

import android.content.Context;
import android.media.AudioManager;

import org.robolectric.RuntimeEnvironment;

/**
 * The audio link, bytes in, audio, bytes out (README: mvn -q test -Dtest=Launch -Drun=AudioExample): a reader's
 * reply generated as 16-bit PCM is decoded with PulseDecoder, and a frame rendered by SignalSender is read back from
 * its 8-bit stereo PCM. Also the SenderHost and the PCM generator/reader of AudioLinkTest and
 * stubs.reader.AudioReaderLink.
 */
public class AudioExample implements Runnable, SenderHost {

    @Override
    public void run() {
        byte[] reply = frame(new byte[] {1, 2, (byte) 0x90, 0, 0x33});
        for (int half : new int[] {0, 5}) {
            short[] pcm = pcm(reply, half, 5);
            DecodeResult r = PulseDecoder.decode(half == 0 ? 1 : 0, pcm, pcm.length);
            System.out.println((half == 0 ? "pulse-width" : "Manchester ") + " reply " + hex(reply) + " -> "
                    + pcm.length + " samples -> PulseDecoder.decode: status " + r.status + ", " + hex(r.data));
        }
        SignalSender sender = new SignalSender(this);
        sender.sendFrame(new byte[] {1, 2, 3}, true);
        try {
            java.lang.reflect.Field next = SignalSender.class.getDeclaredField("nextBuffer");
            next.setAccessible(true);
            byte[] rendered = (byte[]) next.get(sender);
            System.out.println("SignalSender.sendFrame(010203, tail) -> " + rendered.length
                    + " bytes of 8-bit stereo PCM -> read back " + hex(readBack(rendered, 8)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The frame A5 L1 L0 payload CS 5A with the length flags the sender uses (0x60). */
    public static byte[] frame(byte[] payload) {
        int n = payload.length;
        byte[] f = new byte[n + 5];
        f[0] = (byte) 0xA5;
        f[1] = (byte) (0x60 | n >> 8 & 0x0F);
        f[2] = (byte) n;
        System.arraycopy(payload, 0, f, 3, n);
        f[n + 3] = Checksum.compute(f, 1, n + 3);
        f[n + 4] = 0x5A;
        return f;
    }

    /**
     * A reader's reply as the decoders expect it: 300 zero samples, 20 zero bits, each byte MSB first with an even
     * parity bit, {@code trail} zero bits, then silence; amplitude 8000. half 0: pulse width, a bit is one cycle of
     * 10 + 10 samples (0) or 7 + 7 (1); else Manchester with half-cells of {@code half} samples, 1 = high then low.
     */
    public static short[] pcm(byte[] frame, int half, int trail) {
        StringBuilder bits = new StringBuilder("00000000000000000000");
        for (byte b : frame) {
            for (int i = 7; i >= 0; i--) {
                bits.append(b >> i & 1);
            }
            bits.append(Integer.bitCount(b & 0xFF) & 1);
        }
        for (int i = 0; i < trail; i++) {
            bits.append('0');
        }
        short[] pcm = new short[900 + bits.length() * 2 * Math.max(10, half)];
        int at = 300;
        for (int i = 0; i < bits.length(); i++) {
            boolean one = bits.charAt(i) == '1';
            int h = half > 0 ? half : one ? 7 : 10;
            int first = half > 0 && !one ? -8000 : 8000;
            for (int k = 0; k < 2 * h; k++) {
                pcm[at++] = (short) (k < h ? first : -first);
            }
        }
        return pcm;
    }

    /**
     * Reads {@code count} frame bytes back from SignalSender's tail format: the left channel's half-waves after the
     * 200-cycle preamble, a bit per cycle, 7 samples a half = 1, 10 = 0, LSB first.
     */
    public static byte[] readBack(byte[] pcm, int count) {
        byte[] out = new byte[count];
        for (int i = 2, run = 1, halves = 0, bit = 0; i < pcm.length && bit < count * 8; i += 2, run++) {
            if (pcm[i] < 0 != pcm[i - 2] < 0) {
                if (++halves > 400 && halves % 2 == 0) {
                    out[bit / 8] |= (run < 9 ? 1 : 0) << bit % 8;
                    bit++;
                }
                run = 0;
            }
        }
        return out;
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            s.append(String.format("%02X", bytes[i]));
        }
        return s.toString();
    }

    @Override
    public AudioManager getAudioManager() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public void report(SendStatus status) {
        System.out.println("SignalSender reports " + status);
    }
}
