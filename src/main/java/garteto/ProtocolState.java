package garteto;

/** Receive state that CommManager logs after each exchange. */
final class ProtocolState {

    static String recvHeaderData;
}
