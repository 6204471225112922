/*
 * Turns a buffer of signed 16-bit audio samples into a decoded frame by measuring the widths of
 * half-waves between zero crossings. decode sends types 0 and 2 to ManchesterDecoder and every
 * other type to decodeBits. decodeBits repeatedly calls findCycle, which uses findStart to pick a
 * width class, to lock onto a preamble of regular strong half-waves. It then turns each following
 * full cycle into a 0 or 1 by its length and hands the bits to parseFrame for header, length,
 * trailer, parity and checksum checks. The amplitude thresholds and the width table are static,
 * shared by every scanning method, and the thresholds are set once from the device model.
 * findSignalEnd separately reports whether strong waves still run at the tail of a buffer.
 */
package com.newland.audio;

import android.os.Build;

/**
 * <p/>
 * 1 找到起始位置 < method findStart >
 * 2 解码得到数据 < method decodeBits, parseFrame >
 * <p/>
 */
public final class PulseDecoder {

    /**
     * Amplitude a positive half-wave's peak must exceed to count as signal; every scanner reads
     * it, and the static block may replace it before any decoding runs.
     */
    private static short highThreshold = 2000;
    /**
     * Negative counterpart: a negative half-wave counts only if its peak lies below this value.
     */
    private static short lowThreshold = -2000;
    /**
     * Allowed half-wave width in samples, inclusive {min, max}, indexed by clock class 0 to 3;
     * findStart hard-codes the same boundaries (8, 13, 21, 28) in its classification, so the two
     * must change together.
     */
    private static final int[][] waveRanges = new int[][]{{3, 8}, {9, 13},
            {14, 21}, {22, 28}};

    /**
     * When true, each stage prints its measurements to standard output; it only adds logging and
     * does not alter results.
     */
    static boolean debug = false;

    static {
        // Thresholds are chosen by model prefix: one listed prefix widens both to plus or minus
        // 10000, the other sets the default values again, and a null or unlisted model keeps plus
        // or minus 2000.
        String model = Build.MODEL;
        if (model != null) {
            if (model.startsWith("GT-S5830")) {
                highThreshold = 10000;
                lowThreshold = -10000;
            } else if (model.startsWith("MI-ONE")) {
                highThreshold = 2000;
                lowThreshold = -2000;
            }
        }
    }

    public static DecodeResult decode(int type, short[] audioData, int dataLen) {
        // Types 0 and 2 go to ManchesterDecoder; 1 and every other value go to decodeBits over
        // indexes 0 to dataLen - 1, so dataLen must not exceed audioData.length.
        if (type == 0 || type == 2) {
            return ManchesterDecoder.decode(audioData, dataLen);
        } else if (type == 1) {
            return decodeBits(audioData, 0, dataLen, 1);
        } else {
            return decodeBits(audioData, 0, dataLen, 3);
        }
    }

    /**
     * Builds timing limits from a preamble of waveCount half-waves totalling waveWidthSum samples:
     * cycle is the mean full-cycle length (two half-waves), and half is the mean half-wave
     * computed with integer division before rounding. Example: 190 samples over 20 half-waves
     * gives cycle = round(19.0) = 19 and half = 190 / 20 = 9. waveCount must be positive;
     * findCycle only calls this after at least 20 accepted half-waves.
     */
    private static CycleParams computeCycle(int start, int waveWidthSum,
                                            int waveCount, int clockRange) {
        CycleParams cycleParams = new CycleParams();
        cycleParams.rangeIndex = clockRange;
        cycleParams.startAt = start;
        cycleParams.cycle = (int) Math.round(waveWidthSum * 2.0 / waveCount);
        cycleParams.half = Math.round(waveWidthSum / waveCount);

        // Cycle bounds are 75% and 130% of the mean cycle, rounded up; half bounds are 70% and
        // 140% of the mean half-wave, rounded down.
        cycleParams.minCycle = (int) Math.ceil(0.75 * (waveWidthSum * 2)
                / waveCount);
        cycleParams.maxCycle = (int) Math.ceil((waveWidthSum * 2) * 1.3
                / waveCount);

        cycleParams.minHalf = (int) Math.floor(0.7 * waveWidthSum / waveCount);
        cycleParams.maxHalf = (int) Math.floor(1.4 * waveWidthSum / waveCount);

        if (debug) {
            System.out.printf(
                    "cycle=%d, min=%d, max=%d, minHalf=%d, maxHalf=%d\n",
                    cycleParams.cycle, cycleParams.minCycle,
                    cycleParams.maxCycle, cycleParams.minHalf,
                    cycleParams.maxHalf);
        }
        return cycleParams;
    }

    /**
     * find the start of a cycle from start to end
     */
    private static CycleParams findCycle(short[] audioData, int start, int end,
                                         int clockRange, int dataLength) {
        // With a negative clockRange, the width class comes from findStart over the same range.
        // Only its clock is used, and the scan below still begins at start. Null is returned when
        // findStart finds no run.
        if (clockRange < 0) {
            WaveStart startWave = findStart(audioData, start, end);
            if (startWave.index < 0) {
                return null;
            }
            clockRange = startWave.clock;
        }

        // Look for the first strong sample and measure a run of half-waves from there; when a run
        // fails, the outer scan resumes just after the sample where it failed.
        for (; start < end; start++) {
            if (audioData[start] > highThreshold
                    || audioData[start] < lowThreshold) {

                // peak holds the extreme of the current half-wave, and its sign gives the
                // polarity; waveWidth counts its samples. maxHalf and minHalf are half the
                // previous positive and negative peaks, so each new peak must be more than half as
                // strong as the last one of the same sign, with no limit on the first.
                short peak = audioData[start];
                int waveWidth = 0;
                int waveCount = 0;
                int minHalf = 0;
                int maxHalf = 0;
                int waveWidthSum = 0;

                int i;
                for (i = start; i < end; i++) {
                    // A zero sample right after a crossing becomes the peak; further zeros are
                    // skipped without widening until a non-zero sample sets the polarity, so a run
                    // of zeros counts as one sample.
                    if (peak == 0) {
                        if (audioData[i] != 0) {
                            peak = audioData[i];
                            waveWidth++;
                        }
                        continue;
                    }
                    if (peak > 0) {
                        // A non-positive sample ends the positive half-wave, whose width and peak
                        // are judged now.
                        if (audioData[i] <= 0) {
                            if (debug) {
                                System.out
                                        .printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n",
                                                waveWidth, waveCount, i, peak);
                            }
                            // Rejected if the width is outside the class's range, the peak is not
                            // above highThreshold, or the peak is at most half the previous
                            // positive peak.
                            if (waveWidth < waveRanges[clockRange][0]
                                    || waveWidth > waveRanges[clockRange][1]
                                    || peak <= highThreshold || peak <= maxHalf) {
                                // A half-wave shorter than the class minimum, arriving after at
                                // least 20 good ones and still strong, marks the end of the
                                // preamble. dataStartAt = i - waveWidth is where that short
                                // half-wave began, and decoding starts there. Example: class 1 (9
                                // to 13) with a 6-sample half-wave ending at i = 500 gives
                                // dataStartAt = 494.
                                if (waveWidth < waveRanges[clockRange][0]
                                        && waveCount >= 20
                                        && peak > highThreshold) {
                                    int dataStartAt = i - waveWidth;
                                    if (debug) {
                                        System.out
                                                .printf("startAt=%d, dataStartAt=%d, waveCount=%d\n",
                                                        start, dataStartAt, waveCount);
                                    }
                                    return computeCycle(dataStartAt,
                                            waveWidthSum, waveCount, clockRange);
                                } else {
                                    if (debug) {
                                        System.out
                                                .printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n",
                                                        i, waveWidth, peak);
                                    }
                                }
                                // Any other rejection abandons this run; the outer loop continues
                                // after i.
                                break;
                            }
                            // Accepted half-waves feed the count and width sum that computeCycle
                            // averages.
                            waveCount++;
                            waveWidthSum += waveWidth;
                            maxHalf = peak / 2;
                            // A preamble of more than 240 half-waves is abandoned rather than
                            // decoded.
                            if (waveCount > 240) {
                                if (debug) {
                                    System.out.println("Too Long Pre cycles!");
                                }
                                break;
                            }
                            // The crossing sample is the first sample of the next half-wave, so
                            // its width restarts at 1.
                            peak = audioData[i];
                            waveWidth = 1;
                            continue;
                        } else {
                            if (peak < audioData[i]) {
                                peak = audioData[i];
                            }
                        }
                    } else {
                        if (audioData[i] >= 0) {
                            if (debug) {
                                System.out
                                        .printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n",
                                                waveWidth, waveCount, i, peak);
                            }
                            // Mirror of the positive case: rejected when the width is out of
                            // range, the peak is not below lowThreshold, or the peak is not more
                            // negative than half the previous negative peak.
                            if (waveWidth < waveRanges[clockRange][0]
                                    || waveWidth > waveRanges[clockRange][1]
                                    || peak >= lowThreshold || peak >= minHalf) {
                                // The same preamble-end rule, applied to a short, strong negative
                                // half-wave.
                                if (waveWidth < waveRanges[clockRange][0]
                                        && waveCount >= 20
                                        && peak < lowThreshold) {
                                    int dataStartAt = i - waveWidth;
                                    if (debug) {
                                        System.out
                                                .printf("startAt=%d, dataStartAt=%d, waveCount=%d\n",
                                                        start, dataStartAt, waveCount);
                                    }
                                    return computeCycle(dataStartAt,
                                            waveWidthSum, waveCount, clockRange);
                                } else {
                                    if (debug) {
                                        System.out
                                                .printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n",
                                                        i, waveWidth, peak);
                                    }
                                }
                                break;
                            }
                            waveCount++;
                            waveWidthSum += waveWidth;
                            minHalf = peak / 2;
                            if (waveCount > 240) {
                                if (debug) {
                                    System.out.println("Too Long Pre cycles!");
                                }
                                break;
                            }

                            peak = audioData[i];
                            waveWidth = 1;
                            continue;
                        } else {
                            if (peak > audioData[i]) {
                                peak = audioData[i];
                            }
                        }
                    }
                    // Reached only while the half-wave continues; every crossing leaves the
                    // iteration through continue or break first.
                    waveWidth++;
                }

                // Jump past the failed run; the for loop's increment then moves one sample
                // further.
                start = i;
            }
        }
        return null;
    }

    /**
     * Tries each preamble in the range in turn, decoding and parsing the bits after it, and keeps
     * the best frame that parses. Best means the most exactly timed cycles (checkNum), with ties
     * going to the smaller clock class. Until a frame passes, result carries the last status
     * parseFrame left in it.
     */
    private static DecodeResult decodeBits(short[] data, int start, int end,
                                           int clockRange) {
        DecodeResult result = new DecodeResult(-1);

        // Exact-timing score of the kept frame, where -1 means none has passed yet; bestClock is
        // that frame's clock class.
        int last_checkNum = -1;
        int bestClock = -1;

        while (start < end) {
            // -1 makes findCycle choose the class for each preamble through findStart; each search
            // resumes at the sample where the previous bit stream stopped.
            CycleParams cp = findCycle(data, start, end, -1, 0);
            // No further preamble: return what has been kept. This is also how the outer loop ends
            // before reaching end.
            if (cp == null) {
                if (debug) {
                    System.out.println("2");
                }
                return result;
            }
            if (debug) {
                System.out.println("cycleWidth = " + cp.cycle);
            }

            start = cp.startAt;

            // Bits are decoded from the sample where the preamble's first short half-wave begins.
            short peak = data[start];

            // A fresh 3200-bit buffer and DecodeResult for each preamble keep candidates from
            // mixing.
            byte[] bits = new byte[3200];

            DecodeResult dr = new DecodeResult(-1);

            int waveWidth = 0;
            int waveCounter = 0;
            int bitsEnd = 0;
            int checkNum = 0;

            // Uses the same half-wave tracking as findCycle, but waveWidth is reset only at every
            // second crossing, so at each even count it holds the length of a whole cycle.
            while (start < end) {

                if (peak == 0) {
                    if (data[start] != 0) {
                        peak = data[start];
                        waveWidth++;
                    }
                    start++;
                    continue;
                }

                if (peak > 0) {
                    if (data[start] > 0) {
                        if (peak < data[start]) {
                            peak = data[start];
                        }
                        waveWidth++;
                        start++;
                        continue;
                    }
                    // A weak half-wave ends the bit stream; the bits gathered so far are still
                    // parsed below.
                    if (peak <= highThreshold) {
                        if (debug) {
                            System.out.println("pulse err = " + peak);
                        }
                        break;
                    }
                    waveCounter++;
                    if (debug) {
                        System.out
                                .printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n",
                                        waveWidth, waveCounter, start, peak);
                    }
                } else {
                    if (data[start] < 0) {
                        if (peak > data[start]) {
                            peak = data[start];
                        }
                        waveWidth++;
                        start++;
                        continue;
                    }
                    if (peak >= lowThreshold) {
                        if (debug) {
                            System.out.println("pulse err = " + peak);
                        }
                        break;
                    }
                    waveCounter++;
                    if (debug) {
                        System.out
                                .printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n",
                                        waveWidth, waveCounter, start, peak);
                    }
                }

                // a bit is decided after every full cycle (two half waves)
                if (waveCounter % 2 == 0) {
                    if (debug) {
                        System.out.println("waveCount = " + waveCounter
                                + " clockRange = " + cp.rangeIndex
                                + " waveWidth = " + waveWidth);
                    }
                    // Class 1: a cycle within 3 of the preamble's mean cycle is 0, and one near
                    // cycle - 6 (within 2) is 1; a width within 1 of either nominal value raises
                    // checkNum. Example: cycle = 24 gives 0 for 21..27 and 1 for 16..20, with
                    // checkNum counting 23..25 or 17..19.
                    if (cp.rangeIndex == 1) {
                        if (waveWidth >= cp.cycle - 3
                                && waveWidth <= cp.cycle + 3) {
                            bits[bitsEnd++] = 0x00;
                            if (waveWidth >= cp.cycle - 1
                                    && waveWidth <= cp.cycle + 1) {
                                checkNum++;
                            }

                            if (debug) {
                                System.out.println("0");
                            }
                        } else if (waveWidth >= cp.cycle - 6 - 2
                                && waveWidth <= cp.cycle - 6 + 2) {
                            bits[bitsEnd++] = 0x01;
                            if (waveWidth >= cp.cycle - 6 - 1
                                    && waveWidth <= cp.cycle - 6 + 1) {
                                checkNum++;
                            }

                            if (debug) {
                                System.out.println("1");
                            }
                        } else {
                            if (debug) {
                                System.out.println("waveWidth err = "
                                        + waveWidth);
                            }
                            // Any other width ends the stream.
                            break;
                        }
                        // Stop before a further bit would overrun the 3200-entry buffer.
                        if (bitsEnd >= 3200) {
                            if (debug) {
                                System.out.printf("Buffer Overflow\n");
                            }
                            break;
                        }
                        // The crossing sample opens the next cycle.
                        waveWidth = 1;
                    } else if (cp.rangeIndex == 3) {
                        // Class 3 uses wider windows: 0 within 7 of cycle, and 1 within 6 of cycle
                        // - 14. Example: cycle = 50 gives 0 for 43..57 and 1 for 30..42, with
                        // checkNum counting 49..51 or 35..37. Classes 0 and 2 record no bits in
                        // this loop.
                        if (waveWidth >= cp.cycle - 7
                                && waveWidth <= cp.cycle + 7) {
                            bits[bitsEnd++] = 0x00;
                            if (waveWidth >= cp.cycle - 1
                                    && waveWidth <= cp.cycle + 1) {
                                checkNum++;
                            }

                            if (debug) {
                                System.out.println("0");
                            }

                        } else if (waveWidth >= cp.cycle - 14 - 6
                                && waveWidth <= cp.cycle - 14 + 6) {
                            bits[bitsEnd++] = 0x01;
                            if (waveWidth >= cp.cycle - 14 - 1
                                    && waveWidth <= cp.cycle - 14 + 1) {
                                checkNum++;
                            }
                            if (debug) {
                                System.out.println("1");
                            }
                        } else {
                            if (debug) {
                                System.out.println("waveWidth err = "
                                        + waveWidth);
                            }
                            break;
                        }
                        if (bitsEnd >= 3200) {
                            if (debug) {
                                System.out.printf("Buffer Overflow\n");
                            }
                            break;
                        }
                        waveWidth = 1;
                    }
                }
                // Reached after each crossing that did not end the stream: the crossing sample
                // becomes the start of the next half-wave.
                peak = data[start];
                start++;
            }

            // The first parse goes straight into result, so its failure status is still returned
            // if nothing later succeeds. After a frame passes, later candidates are parsed into
            // their own dr and replace result only when they score better.
            if (last_checkNum < 0) {
                parseFrame(result, bits, bitsEnd, cp.rangeIndex);
                // parseFrame leaves -3, -4 or -5 on failure; status 0 is taken as a passed frame.
                if (result.status == 0) {
                    bestClock = cp.rangeIndex;
                    if (debug) {
                        System.out.println("last_checkNum = "
                                + checkNum);
                    }
                    last_checkNum = checkNum;
                }
            } else {
                parseFrame(dr, bits, bitsEnd, cp.rangeIndex);
                if (dr.status == 0) {
                    // More exact cycles win, and a tie goes to the smaller class. Example: a score
                    // of 30 at class 3 followed by 30 at class 1 switches to the class 1 frame.
                    if (checkNum > last_checkNum
                            || (checkNum == last_checkNum && cp.rangeIndex < bestClock)) {
                        result = dr;
                        bestClock = cp.rangeIndex;
                        last_checkNum = checkNum;
                    }
                    if (debug) {
                        System.out.println("last_checkNum = "
                                + last_checkNum);
                    }
                }
            }
        }

        if (debug) {
            System.out.println("last_checkNum = " + last_checkNum);
        }

        return result;

    }

    /**
     * Finds a run of more than 20 consistent strong half-waves and its width class. index is the
     * strong sample that opened the run's scan, not the position of the deciding half-wave; index
     * and clock stay -1 when no run is found.
     */
    public static WaveStart findStart(short[] audioData, int start, int end) {
        int counter = 0;
        short peak = 0;

        WaveStart result = new WaveStart();
        result.index = -1;
        result.clock = -1;
        result.strength = 0;

        int lastClock = -1;
        int waveWidth = 0;

        int maxHalf, minHalf, lastWaveWidth = 0;

        peak = audioData[0];

        for (; start < end; start++) {
            // Each strong sample starts a fresh run with all per-run state reset.
            if (audioData[start] > highThreshold
                    || audioData[start] < lowThreshold) {
                peak = audioData[start];
                waveWidth = 0;
                counter = 0;
                lastClock = -1;
                lastWaveWidth = 0;

                int waveClock = -1;

                maxHalf = 0;
                minHalf = 0;

                int i;
                for (i = start; i < end; i++) {
                    if (peak == 0) {
                        if (audioData[i] != 0) {
                            peak = audioData[i];
                            waveWidth++;
                        }
                        continue;
                    }
                    if (peak > 0) {
                        if (audioData[i] <= 0) {
                            // A positive half-wave counts when it is 3 to 28 samples wide, peaks
                            // above highThreshold, and exceeds half the previous positive peak.
                            if (waveWidth >= 3 && waveWidth <= 28
                                    && peak > highThreshold
                                    && peak > maxHalf) {

                                // Width classes use the same boundaries as waveRanges: 3..8 gives
                                // 0, 9..13 gives 1, 14..21 gives 2 and 22..28 gives 3; for
                                // example, 11 samples is class 1.
                                if (waveWidth <= 8) {
                                    waveClock = 0;
                                } else if (waveWidth <= 13) {
                                    waveClock = 1;
                                } else if (waveWidth <= 21) {
                                    waveClock = 2;
                                } else {
                                    waveClock = 3;
                                }

                                // The run grows only when this half-wave has the same class and
                                // lies within 2 samples of the previous one; otherwise it restarts
                                // at 1. Example: widths 10, 12 and 13 count 1, 2, 3, and a
                                // following 9 restarts at 1 because its class differs.
                                if (lastClock >= 0
                                        && waveClock == lastClock
                                        && Math.abs(lastWaveWidth - waveWidth) <= 2) {
                                    counter++;
                                } else {
                                    counter = 1;
                                }

                                maxHalf = peak / 2;
                                peak = audioData[i];
                                lastClock = waveClock;
                                lastWaveWidth = waveWidth;
                                waveWidth = 1;
                            } else {
                                // A half-wave failing these checks ends the run; the scan resumes
                                // after i.
                                break;
                            }
                        } else {
                            if (peak < audioData[i]) {
                                peak = audioData[i];
                            }
                            waveWidth++;
                            continue;
                        }
                    } else {
                        if (audioData[i] >= 0) {
                            if (waveWidth >= 3 && waveWidth <= 28
                                    && peak < lowThreshold
                                    && peak < minHalf) {
                                if (waveWidth <= 8) {
                                    waveClock = 0;
                                } else if (waveWidth <= 13) {
                                    waveClock = 1;
                                } else if (waveWidth <= 21) {
                                    waveClock = 2;
                                } else {
                                    waveClock = 3;
                                }
                                if (lastClock >= 0
                                        && waveClock == lastClock
                                        && Math.abs(lastWaveWidth - waveWidth) <= 2) {
                                    counter++;
                                } else {
                                    counter = 1;
                                }
                                minHalf = peak / 2;
                                peak = audioData[i];
                                lastWaveWidth = waveWidth;
                                lastClock = waveClock;
                                waveWidth = 1;
                            } else {
                                break;
                            }
                        } else {
                            if (peak > audioData[i]) {
                                peak = audioData[i];
                            }
                            waveWidth++;
                            continue;
                        }
                    }

                    // 21 consecutive consistent half-waves confirm a start.
                    if (counter > 20) {
                        result.index = start;
                        result.clock = waveClock;
                        if (debug) {
                            System.out.println("startIndex = "
                                    + result.index + " clock = "
                                    + result.clock);
                        }
                        return result;
                    }

                }

                // Resume the search past the failed run.
                start = i;
            }
        }

        // No run was found, so index and clock remain -1.
        return result;
    }

    /**
     * Rebuilds bytes from the bit list, 9 bits per byte: 8 data bits with the most significant
     * first, then a parity bit. On success it stores the bytes in dr, along with the clock class
     * if dr has none. On failure it sets -4 (too few bits or wrong header), -5 (length does not
     * fit or trailer missing) or -3 (parity or checksum failure).
     */
    private static void parseFrame(DecodeResult dr, byte[] bits, int count,
                                   int clock) {

        int index = 0;
        // Example: count = 50 gives byteCount = 45 / 9 = 5.
        int byteCount = (count - 5) / 9;
        byte[] data = new byte[byteCount];

        // 32 or fewer bits are rejected as too short for a frame.
        if (count <= 32) {
            dr.setStatus(-4);
            return;
        }

        int mask = 0x80;
        int payloadLength = 0;
        int total = 0;
        boolean invert_bytes = false;
        int checkBytesError = 0;
        for (int i = 0; i < count; i++) {
            // mask reaching 0 means eight data bits have been read, so bits[i] is this byte's
            // parity bit.
            if (mask == 0) {
                // A first byte of 0x5A whose parity bit disagrees means the whole stream is
                // inverted. Every byte is then complemented, so 0x5A becomes 0xA5, and the
                // expected parity bit is flipped, because inverting eight bits keeps their parity
                // but inverts the parity bit itself.
                if (index == 0 && data[0] == 0x5A) {
                    if (bits[i] != (total % 2)) {
                        invert_bytes = true;
                    }
                }

                // The expected parity bit is the count of ones mod 2, giving each 9-bit group an
                // even number of ones.
                int parity = total % 2;
                if (invert_bytes) {
                    parity = (parity == 1) ? 0 : 1;
                    data[index] ^= 0xFF;
                }
                if (bits[i] != parity) {
                    checkBytesError++;
                }

                // Once byte 2 is complete and all parity so far is good, the payload length is the
                // low 4 bits of byte 1 followed by byte 2, from 0 to 4095; for example, 0x01 and
                // 0x2C give 300. If parity already failed, the length stays 0 and the frame fails
                // later.
                if (index == 2 && checkBytesError == 0) {
                    int len = ((data[1] & 0x0F) << 8) & 0xFFFF;
                    payloadLength = (len | (data[2] & 0xFF)) & 0xFFFF;
                }
                index++;
                total = 0;
                mask = 0x80;
            } else {
                // Data bit: set the current mask position and count ones for the parity check.
                if (bits[i] == 0x01) {
                    data[index] |= mask;
                    total++;
                }
                mask >>= 1;
            }
            // Stop once byteCount bytes are complete; leftover bits are ignored.
            if (index >= byteCount) {
                break;
            }
        }

        if (debug) {
            for (int i = 0; i < byteCount; i++) {
                System.out.printf("%02X", data[i]);
            }
            System.out.println();
            System.out.printf("\nCheck Error Bytes:%d\n", checkBytesError);
        }

        if (byteCount < 3) {
            dr.setStatus(-4);
            return;
        }
        // Frame layout checked below: header 0xA5, two length bytes, payloadLength payload bytes,
        // a checksum byte at payloadLength + 3 and trailer 0x5A at payloadLength + 4, so at least
        // payloadLength + 5 bytes. Example: payloadLength 2 needs 7 bytes, with the checksum at 5
        // and the trailer at 6.
        if (data[0] != (byte) 0xA5) {
            dr.setStatus(-4);
            return;
        }
        if (byteCount - 5 < payloadLength) {
            dr.setStatus(-5);
            return;
        }

        if (data[payloadLength + 4] != 0x5A) {
            dr.setStatus(-5);
            return;
        }

        // Parity errors reject the frame even when the framing looks right.
        if (checkBytesError > 0) {
            dr.setStatus(-3);
            return;
        }

        // Checksum.compute starts at offset 1, the first length byte, and its result must equal
        // the byte right after the payload.
        int crc = Checksum.compute(data, 1, payloadLength + 3);
        if (crc != data[payloadLength + 3]) {
            dr.setStatus(-3);
            return;
        }

        // A nonzero rangeIndex already set on dr is kept.
        if (dr.getRangeIndex() == 0) {
            dr.rangeIndex = clock;
        }

        dr.setData(data);
    }

    /**
     * 检查数据末尾（最多500个采样点）是否仍有连续的有效波形
     *
     * @return 末尾连续出现超过3个有效波形时返回-1，否则返回 to
     */
    public static int findSignalEnd(short[] audioData, int from, int to) {

        // Scans backwards from the last sample, covering at most 500 samples and never going below
        // from.
        int idx = to - 1;
        short peak = 0;
        int counter = 0;
        int nTimes = 0;

        // to must be at least 1 and within the array.
        peak = audioData[idx];
        for (int remaining = 500; idx >= from && remaining > 0; idx--, remaining--) {

            if (peak == 0) {
                if (audioData[idx] != 0) {
                    peak = audioData[idx];
                    counter++;
                }
                continue;
            }

            if (peak > 0) {
                if (audioData[idx] <= 0) { // 负值开始,统计连续正值是否满足要求
                    // Half-waves here may be 3 to 52 samples wide, wider than findStart's 28, and
                    // they need only a strong peak, with no comparison to the previous peak.
                    if (counter >= 3 && counter <= 52
                            && peak > highThreshold) {
                        // nTimes counts consecutive qualifying half-waves; any half-wave that
                        // fails resets it.
                        nTimes++;
                    } else {
                        nTimes = 0;
                    }
                    counter = 1;
                    peak = audioData[idx];
                } else {
                    if (peak < audioData[idx])
                        peak = audioData[idx];

                    counter++;
                }
            } else {
                if (audioData[idx] >= 0) { // 正值开始,统计连续负值是否满足要求
                    if (counter >= 3 && counter <= 52
                            && peak < lowThreshold) {
                        nTimes++;
                    } else {
                        nTimes = 0;
                    }
                    counter = 1;
                    peak = audioData[idx];
                } else {
                    if (peak > audioData[idx])
                        peak = audioData[idx];

                    counter++;
                }
            }

            // A fourth consecutive strong half-wave means the signal is still running at the tail.
            if (nTimes > 3) {
                return -1;
            }
        }

        // Returned when the window holds no such run, for example when it ends in silence or weak
        // noise.
        return to;
    }

}
