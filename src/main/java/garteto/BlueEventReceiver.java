/*
 * Handles Bluetooth system broadcasts for a BlueManager, turning classic discovery results into
 * DeviceInfo entries in the manager's found-device list and telling the manager's listener about
 * them. Discovery finishing is reported as discovery event 0, an accepted new device as event 1,
 * and loss of the connected device as connection event 2. Bond-state, scan-mode, adapter-state and
 * pairing-request broadcasts are only logged. The manager's filters, found list and connected
 * device are read and changed here, and the device field is overwritten by each device broadcast.
 */
package garteto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.Iterator;

public final class BlueEventReceiver extends BroadcastReceiver {
    private BluetoothDevice device;
    private BlueManager manager;

    public BlueEventReceiver(BlueManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e("actionOnReceive", action);
        // This check is separate from the else-if chain below; after a discovery-finished
        // broadcast the chain matches nothing, so no other action is taken.
        if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            BlueManager.getListener(this.manager).onDiscoveryEvent(0);
        }
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            this.device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Addresses already in the found list are skipped, so repeated found broadcasts for
            // one device neither log nor add a duplicate.
            if (!AppLog.containsAddress(this.device.getAddress(), BlueManager.getFoundDevices(this.manager))) {
                AppLog.log("BlueManager", "Found Device>>>Name::" + this.device.getName() + ">>>Address::getAddress::" + this.device.getAddress());
                boolean fFilterMatch = true;
                if (BlueManager.getUuidFilter(this.manager) == null) {
                    // No UUID filter set, so every device matches
                    fFilterMatch = true;
                } else {
                    // Once a UUID filter is set, a device must show at least one listed UUID to be
                    // accepted.
                    fFilterMatch = false;
                    ParcelUuid[] lstUuids = this.device.getUuids();
                    if (lstUuids == null) {
                        // With a filter set, a device that reports no cached UUIDs is dropped
                        // without being added or reported.
                        return;
                    }
                    for (int i = 0; i < lstUuids.length; i++) {
                        AppLog.log("BlueManager", "i::" + i + ">>>Uuid::" + lstUuids[i]);
                    }
                    // Each device UUID string is compared case-insensitively against every filter
                    // entry. The inner break leaves the filter scan and the outer break stops at
                    // the first match, so a filter entry in upper case still matches the same UUID
                    // in lower case.
                    for (ParcelUuid tmpPuuid : lstUuids) {
                        String tmpUuid = tmpPuuid.toString();
                        Iterator it = BlueManager.getUuidFilter(this.manager).iterator();
                        while (it.hasNext()) {
                            if (tmpUuid.equalsIgnoreCase((String) it.next())) {
                                fFilterMatch = true;
                                break;
                            }
                        }
                        if (fFilterMatch) {
                            break;
                        }
                    }
                }
                AppLog.log("BlueManager", "fFilterMatch::" + fFilterMatch);
                if (fFilterMatch && !AppLog.containsAddress(this.device.getAddress(), BlueManager.getFoundDevices(this.manager))) {
                    AppLog.log("BlueManager", "onDeviceDiscovered...");
                    String deviceName = this.device.getName();
                    // Unnamed devices take their address with the colons removed as the name, so a
                    // 17-character address becomes a 12-character name. That name is what the name
                    // filter then tests.
                    if (deviceName == null) {
                        AppLog.e("BlueManager", "设备名称为空...地址::" + this.device.getAddress());
                        deviceName = this.device.getAddress().replace(":", "");
                        AppLog.log("BlueManager", "获得设备名称::" + deviceName);
                    }
                    DeviceInfo deviceInfo = new DeviceInfo(deviceName, this.device.getAddress(), "");
                    // Only a device that also passes the name filter is stored and announced with
                    // event 1; a device rejected here is not stored, so a later broadcast for it
                    // is checked again.
                    if (AppLog.matchesNameFilter(deviceInfo.name, BlueManager.getNameFilter(this.manager))) {
                        BlueManager.getFoundDevices(this.manager).add(deviceInfo);
                        BlueManager.getListener(this.manager).onDiscoveryEvent(1);
                    }
                }
            }
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            AppLog.log("BlueManager", "蓝牙连接断开");
            this.device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Disconnects of other devices are ignored; the event fires only when the address
            // equals the stored connected device, which is passed on to the listener and not
            // cleared here.
            if (BlueManager.getConnectedDevice(this.manager) != null
                    && this.device.getAddress().equals(BlueManager.getConnectedDevice(this.manager).address)) {
                BlueManager.getListener(this.manager).onConnectionEvent(2, BlueManager.getConnectedDevice(this.manager));
            }
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            AppLog.log("BlueManager", "ACTION_BOND_STATE_CHANGED。。。");
            this.device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Each bond state is only logged, and every branch returns.
            switch (this.device.getBondState()) {
                case BluetoothDevice.BOND_NONE:
                    Log.i("BlueToothTestActivity", "取消配对");
                    return;

                case BluetoothDevice.BOND_BONDING:
                    Log.i("BlueToothTestActivity", "正在配对......");
                    return;

                case BluetoothDevice.BOND_BONDED:
                    Log.i("BlueToothTestActivity", "完成配对");
                    Log.i("BlueToothTestActivity", "完成配对---连接设备----");
                    return;

                default:
                    return;
            }
        } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
            AppLog.log("BlueManager", "ACTION_SCAN_MODE_CHANGED");
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            AppLog.log("BlueManager", "ACTION_STATE_CHANGED>>>bleState::" + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0));
        } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            AppLog.log("BlueManager", "PAIRING_REQUEST...");
            // Integer.MIN_VALUE is the default, so a broadcast without the variant or key extra
            // logs that value.
            int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, Integer.MIN_VALUE);
            Log.e("BlueManager", "type:" + type);
            int pairingKey = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, Integer.MIN_VALUE);
            Log.e("BlueManager", "pairingKey:" + pairingKey);
        }
    }
}
