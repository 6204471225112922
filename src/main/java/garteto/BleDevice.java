/*
 * Holds the Bluetooth LE state for one session: the constructor takes the application context,
 * gets the adapter from BluetoothManager, binds BluetoothLeService through serviceConnection and
 * then fetches the LE scanner. The receiver and callback objects are each given this instance, so
 * they share its public fields, such as listener, foundDevices, address and handler. stopScan
 * dereferences listener and scanner, so it needs the two-argument constructor to have found an
 * adapter and a scanner.
 */
package garteto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.util.Log;

import com.anfu.pos.library.bluetooth4.BluetoothLeService;

import java.util.ArrayList;
import java.util.List;

public final class BleDevice {
    public BluetoothAdapter adapter = null;
    public BluetoothLeService service = null;
    public BlueListener listener = null;

    public BluetoothLeScanner scanner = null;
    public List<String> filterUuids = null;
    public List<DeviceInfo> foundDevices = new ArrayList<>();

    /**
     * The no-argument Handler constructor attaches to the Looper of the thread that creates this
     * object.
     */
    public Handler handler = new Handler();


    public Context context = null;

    public String address = null;
    public final BroadcastReceiver gattEventReceiver = new GattEventReceiver(this);

    public ScanCallback scanCallback = new BleScanCallback(this);

    public BluetoothAdapter.LeScanCallback leScanCallback = new BleLeScanCallback(this);

    /**
     * The listener is told first, with event code 0, and only then is the scanner stopped.
     */
    public final void stopScan() {
        listener.onDiscoveryEvent(0);
        this.scanner.stopScan(this.scanCallback);
    }

    // Code to manage Service lifecycle.
    public final ServiceConnection serviceConnection = new BleServiceConnection(this);

    /**
     * Leaves context, listener, adapter and scanner null and binds no service.
     */
    public BleDevice() {
    }

    public BleDevice(Context context, BlueListener listener) {
        // The application context is kept so the binding is not tied to the caller's lifecycle.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.adapter = ((BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Returning early here means no service is bound and scanner stays null.
        if (this.adapter == null) {
            Log.e(BleDevice.class.getSimpleName(), "Unable to initialize mBluetoothAdapter");
            return;
        }

        Intent gattServiceIntent = new Intent(this.context, BluetoothLeService.class);
        // With BIND_AUTO_CREATE the service is created if needed; the returned boolean is only
        // logged.
        Log.e(BleDevice.class.getSimpleName(), "bindService(BluetoothLeService) result = " + this.context.bindService(gattServiceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE));
        this.scanner = this.adapter.getBluetoothLeScanner();
        // A missing scanner is only logged, and construction still completes.
        if (this.scanner == null) {
            Log.e(BleDevice.class.getSimpleName(), "bleScanner is null");
        }

    }
}
