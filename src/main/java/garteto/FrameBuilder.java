package garteto;

import java.util.Arrays;

/**
 * AF request frame: 'A' 'F' | length of the body, 2 bytes big-endian | body: flag '/', cmd1, cmd2, seq, payload |
 * ETX 0x03 | LRC = XOR of the bytes from the length to ETX. Replies carry a 2-byte ASCII status before the payload.
 */
public final class FrameBuilder {

    public static byte[] buildFrame(char cmd1, char cmd2, char seq, byte[] payload) {
        int n = 4 + payload.length;
        byte[] frame = new byte[n + 6];
        frame[0] = 'A';
        frame[1] = 'F';
        frame[2] = (byte) (n >> 8);
        frame[3] = (byte) n;
        frame[4] = '/';
        frame[5] = (byte) cmd1;
        frame[6] = (byte) cmd2;
        frame[7] = (byte) seq;
        System.arraycopy(payload, 0, frame, 8, payload.length);
        frame[n + 4] = 0x03;
        frame[n + 5] = BcdChecksum.xorChecksum(Arrays.copyOfRange(frame, 2, n + 5), n + 3);
        return frame;
    }
}
