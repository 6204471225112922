package garteto;

/** The reader on the headset jack, as Controller.connectPos reports it (CheckResult.code); 0 until the audio link works. */
final class AudioDevice {

    static int getCode() {
        return 0;
    }
}
