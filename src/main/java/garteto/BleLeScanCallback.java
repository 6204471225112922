package garteto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/** A reader seen by the BLE scan joins bleDevice.foundDevices once, and the listener hears of it. */
public final class BleLeScanCallback implements BluetoothAdapter.LeScanCallback {
    private final BleDevice bleDevice;

    public BleLeScanCallback(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (!AppLog.containsAddress(device.getAddress(), bleDevice.foundDevices)) {
            bleDevice.foundDevices.add(new DeviceInfo(device.getName(), device.getAddress(), ""));
            bleDevice.listener.onDiscoveryEvent(1);
        }
    }
}
