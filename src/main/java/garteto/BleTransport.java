package garteto;

import android.content.Context;

/** CommPort for the reader over Bluetooth LE (Transport.BLE); not working yet: it never connects. */
final class BleTransport implements CommPort {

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
