/*
 * Runs one GATT link at a time. connect opens it and polls for up to about 10 s, or until
 * cancelled, while the callbacks connect, discover services and enable notifications through the
 * CCCD descriptor; only that last write sets connected. write sends 20-byte chunks and waits on
 * the writing flag for each write's callback. Every notification goes straight into QueuedPort's
 * receive buffer.
 */
package garteto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

/**
 * CommPort for the reader over Bluetooth LE (Transport.BLE): a GATT link to the reader's address ("mac"). Its first
 * writable characteristic takes the bytes, 20 at a time (the default ATT payload), each write confirmed before the
 * next; the notifications of its first notifying characteristic fill the receive buffer.
 */
final class BleTransport extends QueuedPort {

    /** Client Characteristic Configuration: turns the reader's notifications on. */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final String logTag = "CommBle";
    private Context context;
    private BluetoothGatt gatt;
    /**
     * Reset on each connect, so an earlier link's characteristic is not reused.
     */
    private BluetoothGattCharacteristic writable;
    private volatile boolean writing;

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            Log.d(logTag, "connection state " + newState + ", status " + status);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A link-level connection alone leaves connected false; discovery comes next.
                g.discoverServices();
            } else {
                connected = false;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattCharacteristic notifying = null;
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    if (writable == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        // The first characteristic with either write property wins, in service
                        // order.
                        writable = c;
                    }
                    if (notifying == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notifying = c;
                    }
                }
            }
            BluetoothGattDescriptor cccd = notifying == null ? null : notifying.getDescriptor(CCCD);
            // Without a writable characteristic and a notifying one with a CCCD, no descriptor
            // write happens and connect times out.
            if (writable != null && cccd != null && g.setCharacteristicNotification(notifying, true)) {
                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(cccd);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            connected = status == BluetoothGatt.GATT_SUCCESS;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Cleared whatever the status, so a failed write still releases the next chunk.
            writing = false;
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue();
            received(value, 0, value.length);
        }
    };

    @Override
    public void init(Context ctx) {
        context = ctx;
    }

    @Override
    public boolean connect(String data) {
        Log.d(logTag, "connect:" + data);
        // Closes any earlier link; the connected=false it sets is what the wait loop below starts
        // from.
        disconnect();
        String mac = Config.parseParams(data).get("mac");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (mac == null || adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        writable = null;
        // Bytes left from an earlier link would otherwise be read as this link's reply.
        clearBuffer();
        gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        // up to 10 s to connect, find the services and turn the notifications on
        for (int i = 0; i < 100 && !connected && !CommManager.cancelled; i++) {
            ByteUtils.sleepMs(100);
        }
        // A timed-out or cancelled attempt is closed so no half-open GATT is left.
        if (!connected) {
            disconnect();
        }
        return connected;
    }

    @Override
    public int write(byte[] data, int offset, int length) {
        // Example: 45 bytes go as 20, 20 and 5, with sent at 0, 20 and 40.
        for (int sent = 0; sent < length; sent += 20) {
            writing = true;
            writable.setValue(Arrays.copyOfRange(data, offset + sent, offset + Math.min(length, sent + 20)));
            if (!gatt.writeCharacteristic(writable)) {
                // A refused chunk returns the bytes already handed over, e.g. 20 when the second
                // one fails.
                return sent;
            }
            // Waits up to about 1 s (100 × 10 ms) for the callback, then sends the next chunk
            // anyway.
            for (int i = 0; writing && i < 100; i++) {
                ByteUtils.sleepMs(10);
            }
        }
        return length;
    }

    @Override
    public void disconnect() {
        connected = false;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }
}
