package garteto;

import android.content.Context;

/** CommPort for the reader as a USB HID device (Transport.HID); not working yet: it never connects. */
final class HidTransport implements CommPort {

    public int available() { return 0; }

    public void clearBuffer() { }

    public void destroy() { }

    public boolean connect(String data) { return false; }

    public void disconnect() { }

    public void init(Context context) { }

    public boolean isConnected() { return false; }

    public int read(byte[] data, int offset, int length) { return 0; }

    public int write2(byte[] data, int offset, int length) { return 0; }
}
