package com.anfu.pos.library.bluetooth4;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import garteto.DeviceInfo;
import stubs.anfu.AnfuReader;

/**
 * Stand-in for Anfu's BLE service (vendor SDK, not available): a bound Service holding the GATT link state that
 * garteto's BleDevice and ConnectTask fill in. sendAndReceive hands an AF frame to the reader at deviceAddress
 * (stubs.anfu.AnfuReader) and returns its reply, "07" when none comes within the timeout, null with no reader.
 */
public class BluetoothLeService extends Service {
    public static String TAG = "BluetoothLeService";

    public BluetoothAdapter bluetoothAdapter;
    public DeviceInfo deviceInfo;
    public BluetoothGatt bluetoothGatt;
    public String deviceAddress;
    public int connectionState;

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            connectionState = newState;
            sendBroadcast(new Intent(newState == BluetoothProfile.STATE_CONNECTED
                    ? "com.example.bluetooth.le.ACTION_GATT_CONNECTED" : "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"));
        }
    };

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public void onCreate() {
        bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public byte[] sendAndReceive(byte[] frame, int outTimeSec) {
        AnfuReader reader = AnfuReader.find(deviceAddress);
        if (reader == null) {
            return null;
        }
        FutureTask<byte[]> reply = new FutureTask<>(() -> reader.answer(frame));
        new Thread(reply).start();
        try {
            return reply.get(outTimeSec, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            return new byte[] {'0', '7'};
        } catch (Exception e) {
            return null;
        }
    }
}
