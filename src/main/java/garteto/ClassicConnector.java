package garteto;

import android.bluetooth.BluetoothAdapter;

/** BlueManager's classic Bluetooth side: the socket to the connected reader and the last reply read from it. */
public final class ClassicConnector {
    public boolean connected;
    public BlueSocket socket = new BlueSocket(null);
    public byte[] received;

    public void connect(String address, long timeoutMs) {
        socket = new BlueSocket(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        socket.connect(timeoutMs);
        connected = socket.connected;
    }
}
