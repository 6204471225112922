package garteto;

/**
 * The reader on the headset jack, as Controller.connectPos reports it (CheckResult.code): the status of the last reply
 * it heard (PulseDecoder: 0 decoded, -3 parity or checksum, -4 too short, -5 length or trailer), -1 while none was
 * heard since AudioTransport connected.
 */
final class AudioDevice {

    static volatile int code = -1;

    static int getCode() {
        return code;
    }
}
