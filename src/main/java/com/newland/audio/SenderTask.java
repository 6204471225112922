package com.newland.audio;

/** SignalSender's send thread: plays the wake frame, then each queued frame, until stop(). */
final class SenderTask implements Runnable {

    private final SignalSender sender;

    SenderTask(SignalSender sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        sender.playLoop();
    }
}
