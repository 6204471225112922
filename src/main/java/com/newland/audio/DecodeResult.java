package com.newland.audio;

/**
 * A recorded reply as PulseDecoder / ManchesterDecoder read it: status 0 with the whole frame (A5 .. 5A) in data,
 * else -1 (no preamble, nothing decoded), -3 (parity or checksum), -4 (too short, header not A5) or
 * -5 (length or trailer). rangeIndex is the timing range the frame was read in (PulseDecoder's clock class 1 or 3,
 * ManchesterDecoder's 0 fast / 1 slow).
 */
public final class DecodeResult {

    public int status = -1;
    int rangeIndex;
    public byte[] data;

    /**
     * A fresh result reads "nothing decoded" (-1) whatever the decoder passes: ManchesterDecoder passes 0 yet
     * tests status != 0 for a miss and for its slow-range retry; only setData makes the status 0.
     */
    DecodeResult(int status) {
    }

    void setStatus(int status) {
        this.status = status;
    }

    int getRangeIndex() {
        return rangeIndex;
    }

    void setData(byte[] data) {
        this.data = data;
        status = 0;
    }
}
