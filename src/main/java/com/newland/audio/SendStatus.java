package com.newland.audio;

/** Failures SignalSender reports to its host. */
public enum SendStatus {
    /** the AudioTrack could not be set up or the wake frame not played */
    START_FAILED,
    /** writing a queued frame to the AudioTrack failed */
    WRITE_FAILED
}
