/*
 * On binding, stores the BLE service on the BleDevice and registers the device's GATT event
 * receiver for four of the service's broadcast actions. When the service connection is lost, only
 * the stored service is cleared and the receiver stays registered.
 */
package garteto;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.anfu.pos.library.bluetooth4.BluetoothLeService;

/** Takes the bound BluetoothLeService into bleDevice.service and registers the GATT event receiver. */
public final class BleServiceConnection implements ServiceConnection {
    private final BleDevice bleDevice;

    public BleServiceConnection(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        bleDevice.service = ((BluetoothLeService.LocalBinder) binder).getService();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        // Registered after the service is stored, so the receiver's events find bleDevice.service
        // set.
        bleDevice.context.registerReceiver(bleDevice.gattEventReceiver, filter);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        bleDevice.service = null;
    }
}
