package com.newland.audio;

/** Checksum of an audio frame A5 L1 L0 payload CS 5A: XOR of the length bytes and the payload. */
final class Checksum {

    /** XOR of buf[from] .. buf[to - 1]. */
    static byte compute(byte[] buf, int from, int to) {
        byte sum = 0;
        for (int i = from; i < to; i++) {
            sum ^= buf[i];
        }
        return sum;
    }
}
