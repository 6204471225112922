/*
 * Receives GATT broadcasts and only logs them, using BleDevice's tag. Four action strings are
 * matched; any other action, including null, is ignored, and the stored BleDevice is never read or
 * changed here.
 */
package garteto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class GattEventReceiver extends BroadcastReceiver {
    public final BleDevice bleDevice;

    public GattEventReceiver(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Calling equals on the constant strings means a null action matches no branch instead of
        // throwing.
        final String action = intent.getAction();

        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            Log.e(BleDevice.class.getSimpleName(), "ACTION_GATT_CONNECTED");
        } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            Log.e(BleDevice.class.getSimpleName(), "ACTION_GATT_DISCONNECTED");
        } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            Log.e(BleDevice.class.getSimpleName(), "ACTION_GATT_SERVICES_DISCOVERED");
        } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            Log.e(BleDevice.class.getSimpleName(), "ACTION_DATA_AVAILABLE");
        }
    }
}
