package com.newland.audio;

/** Where PulseDecoder.findStart found a preamble: sample index (-1 if none) and clock class 0..3. */
final class WaveStart {
    int index;
    int clock;
    int strength;
}
