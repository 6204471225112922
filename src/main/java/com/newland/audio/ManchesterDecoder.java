/*
 * Decodes a Manchester-coded frame from 16-bit audio samples. decode tries the zero-crossing mode
 * first and then the quarter-peak-offset mode. decodeFrom finds a preamble with findWaveStart,
 * which times the preamble half-waves and hands their summed width to createTiming. It then walks
 * the threshold crossings through a two-state machine that emits bits into a buffer. parseFrame
 * packs those bits into parity-checked bytes, checks header, length, trailer and checksum, and
 * writes the outcome into the shared DecodeResult. The static thresholds, set per device model
 * when the class loads, gate every peak test.
 */
package com.newland.audio;

import android.os.Build;

final class ManchesterDecoder {
    /**
     * Minimum positive peak a sample or half-wave must reach to count as signal; the static
     * initializer may raise it for some device models.
     */
    static short upperThreshold = 2000;
    /**
     * Negative counterpart of upperThreshold; negative half-waves must dip below it.
     */
    static short lowerThreshold = -2000;

    /**
     * Accepted preamble half-wave widths in samples, inclusive, indexed by rangeIndex: row 0 for
     * the short timing (3 to 7 samples), row 1 for the longer one (14 to 22).
     */
    private static final int[][] waveWidthRanges = new int[][]{
            {3, 7},
            {14, 22}
    };

    /**
     * Level that ends a half-wave. Mode 0 ends it at the zero crossing; mode 1 shifts the crossing
     * past zero by a quarter of the peak, so for a peak of 8000 a positive half-wave lasts until a
     * sample drops to -2000 or below. Any other mode acts like 0.
     */
    private static int thresholdOffset(short peak, int mode) {
        switch (mode) {
            case 0:
                return 0;
            case 1:
                return -peak / 4;
            default:
                return 0;
        }
    }

    /**
     * Derives the cell timing and tolerance windows from the average preamble half-wave width.
     * Example: waveWidthSum 100 over waveCount 20 gives half 5, cycle 10, minCycle ceil(7.5)=8,
     * maxCycle ceil(13)=13, minHalf floor(3.5)=3, maxHalf floor(7)=7. findWaveStart only calls
     * this after at least 20 half-waves, so waveCount is never zero.
     */
    private static CycleParams createTiming(int startAt, int waveWidthSum, int waveCount, int rangeIndex) {
        CycleParams params = new CycleParams();
        params.rangeIndex = rangeIndex;
        params.startAt = startAt;
        params.cycle = (int) Math.round(waveWidthSum * 2.0 / waveCount);
        params.half = (int) Math.round(waveWidthSum * 1.0 / waveCount);
        params.minCycle = (int) Math.ceil(waveWidthSum * 2.0 * 0.75 / waveCount);
        params.maxCycle = (int) Math.ceil(waveWidthSum * 2.0 * 1.3 / waveCount);
        params.minHalf = (int) Math.floor(waveWidthSum * 0.7 / waveCount);
        params.maxHalf = (int) Math.floor(waveWidthSum * 1.4 / waveCount);
        if (debug) {
            System.out.printf("cycle=%d, min=%d, max=%d, minHalf=%d, maxHalf=%d\n", params.cycle, params.minCycle, params.maxCycle, params.minHalf, params.maxHalf);
        }
        return params;
    }

    /**
     * Scans the samples for a run of at least 20 regular preamble half-waves and
     * derives the bit timing from them; returns null if none is found.
     */
    private static CycleParams findWaveStart(short[] samples, int startAt, int endAt, int mode, int rangeIndex) {
        // Each sample beyond a threshold starts a candidate preamble. When the candidate fails,
        // the inner loop has already advanced index, so the outer loop resumes after the rejected
        // stretch instead of rescanning it.
        for (int index = startAt; index < endAt; index++) {
            if ((samples[index] > upperThreshold) || (samples[index] < lowerThreshold)) {
                // The candidate start is used only in the debug trace; the returned start is
                // dataStartAt.
                startAt = index;
                short peak = samples[index];
                int waveWidth = 0;
                int waveWidthSum = 0;
                int waveCount = 0;
                // Half of the previous same-polarity peak. Each new preamble peak must exceed it,
                // so a drop to half the amplitude or less ends the preamble; the initial zero lets
                // the first one through.
                int prevHighHalf = 0, prevLowHalf = 0;

                while (index < endAt) {
                    // A half-wave can end on a zero sample; zeros are skipped until the next
                    // nonzero sample sets the polarity, and only that sample is counted into the
                    // width.
                    if (peak == 0) {
                        if (samples[index] != 0) {
                            peak = samples[index];
                            waveWidth++;
                        }
                        index++;
                        continue;
                    } else if (peak > 0) {
                        // Still inside the positive half-wave: track its largest sample and widen
                        // it.
                        if (samples[index] > thresholdOffset(peak, mode)) {
                            if (peak < samples[index]) {
                                peak = samples[index];
                            }
                            waveWidth++;
                            index++;
                            continue;
                        }
                        if (debug) {
                            System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n", waveWidth, waveCount, index, peak);
                        }
                        // A closed half-wave of preamble width that is above the threshold and
                        // above half the previous positive peak counts as one preamble half-wave.
                        // The crossing sample becomes the first sample of the next half-wave,
                        // hence width 1.
                        if (waveWidth >= waveWidthRanges[rangeIndex][0] && waveWidth <= waveWidthRanges[rangeIndex][1] && peak > upperThreshold && peak > prevHighHalf) {
                            waveCount++;
                            waveWidthSum += waveWidth;
                            prevHighHalf = peak / 2;
                            // Bounds the preamble length so that an endless tone is rejected
                            // instead of counted forever.
                            if (waveCount > 8000) {
                                if (debug) System.out.println("Too Long Pre cycles!");
                                break;
                            }
                            peak = samples[index];
                            waveWidth = 1;
                            index++;
                            continue;
                        } else if (waveWidth > waveWidthRanges[rangeIndex][1] && waveCount >= 20 && peak > upperThreshold) {
                            int dataStartAt = index - (waveWidth >> 1);
                            if (debug) {
                                System.out.printf("startAt=%d, dataStartAt=%d, waveCount=%d\n", startAt, dataStartAt, waveCount);
                            }
                            return createTiming(dataStartAt, waveWidthSum, waveCount, rangeIndex);
                        } else {
                            if (debug) {
                                System.out.printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n", index, waveWidth, peak);
                            }
                            break;
                        }
                    } else {
                        // Mirror of the positive branch for negative half-waves: peaks are tracked
                        // as minima and compared against lowerThreshold and prevLowHalf.
                        if (samples[index] < thresholdOffset(peak, mode)) {
                            if (peak > samples[index]) {
                                peak = samples[index];
                            }
                            waveWidth++;
                            index++;
                            continue;
                        }
                        if (debug) {
                            System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n", waveWidth, waveCount, index, peak);
                        }
                        if (waveWidth >= waveWidthRanges[rangeIndex][0] && waveWidth <= waveWidthRanges[rangeIndex][1] && peak < lowerThreshold && peak < prevLowHalf) {
                            waveCount++;
                            waveWidthSum += waveWidth;
                            prevLowHalf = peak / 2;
                            if (waveCount > 8000) {
                                if (debug) System.out.println("Too Long Pre cycles!");
                                break;
                            }
                            peak = samples[index];
                            waveWidth = 1;
                            index++;
                            continue;
                        } else if (waveWidth > waveWidthRanges[rangeIndex][1] && waveCount >= 20 && peak < lowerThreshold) {
                            int dataStartAt = index - (waveWidth >> 1);
                            if (debug) {
                                System.out.printf("startAt=%d, dataStartAt=%d, waveCount=%d\n", startAt, dataStartAt, waveCount);
                            }
                            return createTiming(dataStartAt, waveWidthSum, waveCount, rangeIndex);
                        } else {
                            if (debug) {
                                System.out.printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n", index, waveWidth, peak);
                            }
                            break;
                        }
                    }
                }

            }
        }

        // Reached when no candidate in [startAt, endAt) yields a preamble.
        return null;
    }

    /**
     * Returns the first pass's result if its status is 0, otherwise whatever the mode 1 pass
     * returns, which may itself be a failure. sampleCount is the exclusive end of the usable
     * samples.
     */
    public static DecodeResult decode(short[] samples, int sampleCount) {
        DecodeResult result = decodeFrom(samples, sampleCount, 0);
        if (result == null || result.status != 0) {
            result = decodeFrom(samples, sampleCount, 1);
        }

        return result;
    }

    /**
     * Makes at most three passes. Each pass finds a preamble, reads bits until the first timing
     * violation, and parses them; a failed pass restarts the search 100 samples past where reading
     * stopped.
     */
    private static DecodeResult decodeFrom(short[] samples, int endAt, int mode) {
        DecodeResult result = new DecodeResult(0);

        int loop = 0;

        // After a pass has found a preamble, later passes search first in the timing range it
        // used.
        int rangeIndex = 0;
        int startAt = 0;
        do {
            if (debug) {
                System.out.printf("Loop=%d, start At %d and end at %d\n", loop, startAt, endAt);
            }

            CycleParams timing = findWaveStart(samples, startAt, endAt, mode, rangeIndex);

            if (timing == null) {
                // Falls back to the long range only after an earlier pass has left a nonzero
                // status while still on the short range.
                if (result.status != 0 && rangeIndex == 0) {
                    timing = findWaveStart(samples, startAt, endAt, mode, 1);
                }
            }
            if (timing == null) {
                break;
            }

            rangeIndex = timing.rangeIndex;
            startAt = timing.startAt;
            int cycle = timing.cycle;
            int half = timing.half;
            int minHalf = timing.minHalf;
            int maxHalf = timing.maxHalf;
            int minCycle = timing.minCycle;
            int maxCycle = timing.maxCycle;

            if (debug) {
                System.out.printf("startAt=%d, cycle=%d(%d~%d), half=%d(%d~%d)\n", startAt, cycle, minCycle, maxCycle, half, minHalf, maxHalf);
            }
            // Caps a frame at 400 bytes' worth of bits; reading stops when the buffer fills.
            int MAX_FRAME_BYTE = 400;
            int MAX_FRAME_BIT = MAX_FRAME_BYTE * 8;
            byte[] bits = new byte[MAX_FRAME_BIT];
            int bitCount = 0;

            short peak = samples[startAt];
            int index = startAt;
            int waveWidth = 0;
            // Nonzero only for the first half-wave after the preamble, which passes the edge check
            // whatever its peak; it is cleared after each accepted edge.
            int lastHalf = 1;
            // 1: waiting for a half-cycle edge, 2: waiting for a full-cycle edge
            int state = 1;
            while (index < endAt) {
                // Same zero-skipping as in findWaveStart.
                if (peak == 0) {
                    if (samples[index] != 0) {
                        peak = samples[index];
                        waveWidth++;
                    }
                    index++;
                } else if (peak > 0) {
                    // A positive half-wave has ended: this falling crossing yields bit 1. It must
                    // last between minHalf and maxCycle samples.
                    if (samples[index] <= thresholdOffset(peak, mode)) {
                        int edge;
                        if (waveWidth >= minHalf && waveWidth <= maxCycle && (peak >= upperThreshold || lastHalf != 0)) {
                            edge = 2;
                        } else {
                            if (debug) {
                                System.out.printf("无效下降边沿, index=%d, waveWidth=%d\n", index, waveWidth);
                            }
                            break;
                        }
                        if (debug) {
                            System.out.printf("status=%d, waveWidth=%d, index=%d\n", state, waveWidth, index);
                        }
                        // In state 1, a half-length interval emits this edge's bit and moves to
                        // state 2.
                        if (state == 1) {
                            if (waveWidth >= minHalf && waveWidth <= maxHalf + 1) {
                                if (edge == 1) {
                                    bits[bitCount++] = 0;
                                } else {
                                    bits[bitCount++] = 1;
                                }

                                if (bitCount >= bits.length) {
                                    if (debug) {
                                        System.out.printf("Buffer Overflow\n");
                                    }
                                    break;
                                }
                                state = 2;
                            } else {
                                if (debug) {
                                    System.out.printf("WAITING_HALF, index=%d, waveWidth=%d\n", index, waveWidth);
                                }
                                break;
                            }
                        } else if (state == 2) {
                            // In state 2, the interval is classed by whichever of half and cycle
                            // it is nearer. With half 5 and cycle 10, width 7 counts as a half (2
                            // < 3) and width 8 as a cycle.
                            boolean cycleHalf = Math.abs(waveWidth - half) < Math.abs(waveWidth - cycle);
                            if (waveWidth >= minHalf && waveWidth <= maxCycle + 2) {
                                // A half interval emits nothing and moves to state 1, where the
                                // next half interval emits a bit. A cycle interval emits this
                                // edge's bit and stays in state 2.
                                if (cycleHalf) {
                                    state = 1;
                                } else {
                                    if (edge == 1) {
                                        bits[bitCount++] = 0;
                                    } else {
                                        bits[bitCount++] = 1;
                                    }

                                    if (bitCount >= bits.length) {
                                        if (debug) {
                                            System.out.printf("Buffer Overflow\n");
                                        }
                                        break;
                                    }
                                    state = 2;
                                }
                            } else {
                                if (debug) {
                                    System.out.printf("WAITING_CYCLE, index=%d, waveWidth=%d\n", index, waveWidth);
                                }
                                break;
                            }
                        }

                        // The crossing sample opens the next half-wave, so its width starts at 1.
                        peak = samples[index];
                        waveWidth = 1;
                        lastHalf = 0;
                        index++;
                    } else {
                        if (peak < samples[index]) {
                            peak = samples[index];
                        }
                        waveWidth++;
                        index++;
                    }
                } else {
                    // Negative half-wave still running. When it ends, the rising crossing yields
                    // bit 0 and goes through the same state machine as the falling branch.
                    if (samples[index] < thresholdOffset(peak, mode)) {
                        if (peak > samples[index]) {
                            peak = samples[index];
                        }
                        waveWidth++;
                        index++;
                        continue;
                    }
                    int edge;
                    if (waveWidth >= minHalf && waveWidth <= maxCycle && (peak <= lowerThreshold || lastHalf != 0)) {
                        edge = 1;
                    } else {
                        if (debug) {
                            System.out.printf("无效上升边沿, index=%d, waveWidth=%d\n", index, waveWidth);
                        }
                        break;
                    }
                    if (debug) {
                        System.out.printf("status=%d, waveWidth=%d, index=%d\n", state, waveWidth, index);
                    }
                    if (state == 1) {
                        if (waveWidth >= minHalf && waveWidth <= maxHalf + 1) {
                            if (edge == 1) {
                                bits[bitCount++] = 0;
                            } else {
                                bits[bitCount++] = 1;
                            }
                            if (bitCount >= bits.length) {
                                if (debug) {
                                    System.out.printf("Buffer Overflow\n");
                                }
                                break;
                            }
                            state = 2;
                        } else {
                            if (debug) {
                                System.out.printf("WAITING_HALF, index=%d, waveWidth=%d\n", index, waveWidth);
                            }
                            break;
                        }
                    } else if (state == 2) {
                        boolean cycleHalf = Math.abs(waveWidth - half) < Math.abs(waveWidth - cycle);
                        if (waveWidth >= minHalf && waveWidth <= maxCycle + 2) {
                            if (cycleHalf) {
                                state = 1;
                            } else {
                                if (edge == 1) {
                                    bits[bitCount++] = 0;
                                } else {
                                    bits[bitCount++] = 1;
                                }
                                if (bitCount >= bits.length) {
                                    if (debug) {
                                        System.out.printf("Buffer Overflow\n");
                                    }
                                    break;
                                }
                                state = 2;
                            }
                        } else {
                            if (debug) {
                                System.out.printf("WAITING_CYCLE, index=%d, waveWidth=%d\n", index, waveWidth);
                            }
                            break;
                        }
                    }

                    peak = samples[index];
                    waveWidth = 1;
                    lastHalf = 0;
                    index++;
                }
            }

            if (debug) {
                System.out.printf("end at %d\n", index);
                for (int i = 0; i < bitCount; i++) {
                    System.out.printf("%d", bits[i]);
                }
                System.out.println();
            }
            // The bits read so far are parsed whether reading stopped on a timing break, a full
            // buffer or endAt.
            parseFrame(result, bits, bitCount, timing.rangeIndex);

            if (debug) {
                System.out.printf("ProcessManchesterResult %s\n", result.status == 0 ? "Success" : "Error");
            }
            loop++;

            // Skips 100 samples past the stop point. The loop ends on success, after three passes,
            // or when fewer than 1000 samples remain past the new start.
            startAt = index + 100;
        } while ((result.status != 0 && loop < 3 && startAt > 0 && startAt < endAt - 1000));

        return result;
    }

    /**
     * Packs the bit stream into bytes of 8 data bits followed by one parity bit
     * and validates the frame header, length, trailer and checksum.
     */
    private static void parseFrame(DecodeResult result, byte[] bits, int bitCount, int rangeIndex) {
        // Each byte takes 9 bits: 8 data bits, most significant first, then a parity bit. Example:
        // 50 bits give (50-5)/9 = 5 bytes; bits beyond dataSize bytes are ignored.
        int dataSize = (bitCount - 5) / 9;
        byte[] data = new byte[dataSize];
        // 32 bits or fewer cannot hold a frame and fail with -4.
        if (bitCount <= 32) {
            result.setStatus(-4);
            return;
        }

        int frameIndex = 0;
        int checkErrors = 0;
        int bodyLen = 0;
        int ones = 0;
        boolean bitInvert = false;
        int pos;
        // pos walks the data bit mask down from 0x80; when it reaches 0, the current bit is the
        // parity bit.
        pos = 0x80;
        for (int i = 0; i < bitCount && frameIndex < dataSize; i++) {
            if (pos == 0) {
                // If the first byte reads 90 (0x5A, the bitwise complement of the 0xA5 header) and
                // its parity bit disagrees with its count of ones, the stream is treated as
                // inverted. Every byte, this one included, is then complemented and its expected
                // parity flipped.
                if (frameIndex == 0) {
                    if (data[0] == 90) {
                        if (bits[i] != ones % 2) {
                            bitInvert = true;

                        }
                    }

                }

                // Even parity: the parity bit must equal the byte's count of ones modulo 2.
                int parity = ones % 2;
                if (bitInvert) {
                    parity = 1 - parity;
                    data[frameIndex] ^= 0xFF;
                }
                if (bits[i] != parity) {
                    checkErrors++;
                }
                // The 12-bit body length is the low nibble of byte 1 followed by byte 2, so 0x01
                // and 0x04 give 260. It is read only if no parity error has occurred so far;
                // otherwise it stays 0.
                if (frameIndex == 2 && checkErrors == 0) {
                    bodyLen = ((data[1] & 0x0F) << 8) | (data[2] & 0xFF);
                }
                frameIndex++;
                pos = 0x80;
                ones = 0;
            } else {
                if (bits[i] == 1) {
                    data[frameIndex] |= pos;
                    ones++;
                }

                pos >>= 1;
            }

        }
        if (debug) {
            for (int i = 0; i < dataSize; i++) {
                System.out.printf("%02X", data[i]);
            }
            System.out.println();
            System.out.printf("\nCheck Error Bytes:%d\n", checkErrors);
        }
        if (dataSize < 3) {
            result.setStatus(-4);
            return;
        }

        // -91 is the signed-byte form of 0xA5, the required header.
        if (data[0] != -91) {
            result.setStatus(-4);
            return;
        }

        // A frame is header, two length bytes, body, checksum byte and trailer, so it needs
        // bodyLen + 5 bytes; bodyLen 260 needs at least 265.
        if (dataSize - 5 < bodyLen) {
            result.setStatus(-5);
            System.out.println("1");
            return;
        }

        // The trailer byte after the checksum must be 90 (0x5A).
        if (data[3 + bodyLen + 1] != 90) {
            result.setStatus(-5);
            System.out.println("2");
            return;
        }

        // Parity errors fail with -3 before the checksum is checked.
        if (checkErrors > 0) {
            // 校验有误
            result.setStatus(-3);
            return;
        } else {
            int checkSumBegin = 3;
            int checkSumEnd = 3 + bodyLen;
            // Checksum.compute is given start 1 and end 3 + bodyLen, from the length bytes through
            // the body; its result must match the byte at 3 + bodyLen.
            byte checksum = Checksum.compute(data, checkSumBegin - 2, checkSumEnd);

            if (checksum != data[checkSumEnd]) {
                // 校验有误
                result.setStatus(-3);
                return;
            }
        }
        // Records the timing range only if the result does not already carry a nonzero one.
        if (result.getRangeIndex() == 0)
            result.rangeIndex = rangeIndex;

        result.setData(data);
    }

    static {
        // Chooses thresholds by device model prefix when the class loads: one prefix raises them
        // to ±10000, another sets the ±2000 defaults, and any other model keeps the field
        // initializers.
        String model = Build.MODEL;
        if (model != null) {
            if (model.startsWith("GT-S5830")) {
                upperThreshold = 10000;
                lowerThreshold = -10000;
            } else if (model.startsWith("MI-ONE")) {
                upperThreshold = 2000;
                lowerThreshold = -2000;
            }
        }
    }

    static String modelName = null;

    /**
     * Gates the printf tracing throughout the decoder.
     */
    static boolean debug = false;
}
