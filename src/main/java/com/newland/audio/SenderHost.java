package com.newland.audio;

import android.media.AudioManager;

/** What SignalSender needs from its owner (the app's audio transport): the AudioManager, a debug flag, failures. */
public interface SenderHost {

    AudioManager getAudioManager();

    boolean isDebug();

    void report(SendStatus status);
}
