/*
 * Connects to one address on whatever thread runs it, choosing the path by the manager's mode. In
 * classic mode it makes the blocking ClassicConnector connect, judges success by the socket's
 * connected flag, stores the socket's device as the manager's connected device and reports
 * connection event 1 or 0. In BLE mode it records the address on the BleDevice, opens a GATT
 * connection through the BluetoothLeService and sets the service's device, address and state
 * fields. On that path no listener event is sent here, and the outcome is only logged. Any
 * exception on either path is reported as connection event 0.
 */
package garteto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.util.Log;

import com.anfu.pos.library.bluetooth4.BluetoothLeService;

public final class ConnectTask implements Runnable {
    private BlueManager manager;
    private String address;
    private long timeout;

    public ConnectTask(BlueManager manager, String address, long timeout) {
        this.manager = manager;
        this.address = address;
        this.timeout = timeout;
    }

    @Override
    public final void run() {
        try {
            if (!BlueManager.isBleMode(this.manager)) {
                ClassicConnector connector = BlueManager.getClassicConnector(this.manager);
                BlueManager.getContextRef().get();
                connector.connect(this.address, this.timeout);
                // The connector is fetched again and its connected flag is copied from the socket,
                // so success is taken from the socket's state once connect has returned.
                connector = BlueManager.getClassicConnector(this.manager);
                connector.connected = connector.socket.connected;
                if (connector.connected) {
                    AppLog.log("BlueManager", "connect success:" + this.address);
                    ClassicConnector current = BlueManager.getClassicConnector(this.manager);
                    // The stored DeviceInfo takes its name and address from the socket's device
                    // and has a null third field. BlueEventReceiver compares this address against
                    // disconnect broadcasts.
                    BlueManager.setConnectedDevice(this.manager, current.socket.connected
                            ? new DeviceInfo(current.socket.connected ? current.socket.device.getName() : null,
                                    current.socket.connected ? current.socket.device.getAddress() : null, null)
                            : null);
                    BlueManager.getListener(this.manager).onConnectionEvent(1, BlueManager.getConnectedDevice(this.manager));
                } else {
                    AppLog.log("BlueManager", "connect failed:" + this.address);
                    // Failure reports whatever device was stored before, which may be null or an
                    // earlier connection.
                    BlueManager.getListener(this.manager).onConnectionEvent(0, BlueManager.getConnectedDevice(this.manager));
                }
            } else {
                AppLog.log("BlueManager", "BLE connect >>> ");
                BleDevice bleDevice = BlueManager.getBleDevice(this.manager);
                // The address is saved on the BleDevice before the service check, so it stays set
                // even when the method returns early below.
                String requested = bleDevice.address = this.address;
                if (bleDevice.service == null) {
                    Log.e("BleDevice", "connect(), mBluetoothLeService is null");
                    return;
                }
                Log.d("BleDevice", "before mBluetoothLeService.connect(mAddress) " + requested);
                BluetoothLeService service = bleDevice.service;
                String targetAddress = bleDevice.address;
                BluetoothAdapter adapter = service.bluetoothAdapter;
                boolean result = true;
                // The result becomes false when the adapter or address is missing, or when no
                // remote device is returned.
                if (adapter != null && targetAddress != null) {
                    BluetoothDevice remoteDevice = adapter.getRemoteDevice(targetAddress);
                    if (remoteDevice != null) {
                        service.deviceInfo = new DeviceInfo(remoteDevice.getName(), remoteDevice.getAddress(), "");
                        BluetoothGatt gatt;
                        // Android 8.0 and later use the overload that also selects the LE 1M PHY.
                        // Both calls pass false for autoConnect, which asks for a direct
                        // connection over LE transport.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            AppLog.log(BluetoothLeService.TAG, "android 8.0+");
                            gatt = remoteDevice.connectGatt(service, false, service.gattCallback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M);
                        } else {
                            AppLog.log(BluetoothLeService.TAG, "android 6.0+");
                            gatt = remoteDevice.connectGatt(service, false, service.gattCallback, BluetoothDevice.TRANSPORT_LE);
                        }
                        // The GATT handle, address and CONNECTING state are stored on the service,
                        // whose gattCallback receives the later connection updates.
                        service.bluetoothGatt = gatt;
                        Log.d(BluetoothLeService.TAG, "Trying to create a new connection.");
                        service.deviceAddress = targetAddress;
                        service.connectionState = BluetoothProfile.STATE_CONNECTING;
                    } else {
                        Log.w(BluetoothLeService.TAG, "Device not found.  Unable to connect.");
                        // A device that cannot be found replaces the service's device info with
                        // empty strings.
                        service.deviceInfo = new DeviceInfo("", "", "");
                        result = false;
                    }
                } else {
                    Log.w(BluetoothLeService.TAG, "BluetoothAdapter not initialized or unspecified address.");
                    result = false;
                }
                Log.d("BleDevice", "mBluetoothLeService.connect(mAddress) result=" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BlueManager.getListener(this.manager).onConnectionEvent(0, BlueManager.getConnectedDevice(this.manager));
        }
    }
}
