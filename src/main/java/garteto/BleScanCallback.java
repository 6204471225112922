package garteto;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/** BluetoothLeScanner's results, handed to the same handling as the legacy LE scan. */
public final class BleScanCallback extends ScanCallback {
    private final BleDevice bleDevice;

    public BleScanCallback(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        bleDevice.leScanCallback.onLeScan(result.getDevice(), result.getRssi(),
                result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
    }
}
