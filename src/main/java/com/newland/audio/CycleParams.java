package com.newland.audio;

/** Bit timing the decoders derive from a preamble, in samples. */
final class CycleParams {
    /** timing range (index into the decoder's half-wave width ranges) */
    int rangeIndex;
    /** first sample of the data after the preamble */
    int startAt;
    int cycle;
    int half;
    int minCycle;
    int maxCycle;
    int minHalf;
    int maxHalf;
}
