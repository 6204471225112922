/*
 * Implements a Bluetooth byte transport behind CommPort. connect turns the "mac" parameter into a
 * device, using a bonded-device lookup or a discovery scan when the value is a name, then opens a
 * socket through BluetoothConnector and starts a reader that copies every received byte into a
 * queue; read and available drain that queue, while write goes straight to the socket. A broadcast
 * receiver registered by init records discovered devices in nameToMac, which the name lookup
 * polls, and marks the link lost when the target's ACL connection drops. The shared running and
 * disconnected flags tie the reader, the receiver and the caller together, and lastAttemptTime
 * spaces out reconnects.
 */
package garteto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class CommBluetooth implements CommPort {

    /**
     * Target of the current connection; the receiver matches broadcast addresses against it, so
     * events for other devices are ignored.
     */
    BluetoothDevice remoteDevice = null;
    Context context;
    private final String logTag = "CommBlue";
    /**
     * Read by the reader loop on its own thread, hence volatile; cleared by ConnectedThread.cancel
     * and set again just before a new reader starts.
     */
    volatile boolean running;
    private BluetoothSocket socket = null;
    /**
     * Set after a failed connect or any disconnect, so connect can wait if called again within two
     * seconds.
     */
    private long lastAttemptTime = 0;
    /**
     * Written by the receiver on the main thread and polled by resolveMacByName on the caller's
     * thread, so it is synchronized; a later device with the same name overwrites the earlier
     * address.
     */
    Map<String, String> nameToMac = Collections.synchronizedMap(new HashMap<String, String>());
    ConnectedThread connectedThread = null;
    boolean targetFound = false;
    /**
     * Starts true; isConnected needs both a socket and this flag cleared, so an ACL drop reported
     * by the receiver makes the port read as disconnected even before the socket is closed.
     */
    boolean disconnected = true;

    public CommBluetooth() {
    }

    /**
     * Tries bonded devices first; otherwise starts discovery and polls nameToMac every 100 ms,
     * stopping early on a match or when CommManager.cancelled is set. Returns null if the name is
     * not seen.
     */
    private String resolveMacByName(String name) {
        Log.d(logTag, "bluenametoblueMac");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
        Set<BluetoothDevice> device = adapter.getBondedDevices();
        for (BluetoothDevice tmp : device) {
            // Comparing from the name side keeps a bonded device with a null name from throwing.
            if (name.equals(tmp.getName())) {
                return tmp.getAddress();
            }
        }
        // Not bonded: scan and wait up to ~10s for the receiver to report it
        int maxWait = 100;
        adapter.startDiscovery();
        nameToMac.clear();
        while (maxWait > 0 && !CommManager.cancelled) {
            try {
                if (nameToMac.containsKey(name)) {
                    adapter.cancelDiscovery();
                    return nameToMac.get(name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            maxWait--;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        adapter.cancelDiscovery();
        Log.v(logTag, "blueName to blueMac " + name);
        return null;
    }

    /**
     * Opens the socket for remoteDevice; on success replaces any previous reader and returns true,
     * on failure records the attempt time and returns false.
     */
    private boolean connectDevice() {
        try {
            Log.d(logTag, "connectBluetoothDevice");
            socket = BluetoothConnector.connect(remoteDevice);
        } catch (Exception e) {
            Log.d(logTag, "connectBluetoothDevice exception");
            e.printStackTrace();
            socket = null;
        }
        if (socket != null) {
            Log.d(logTag, "socket !=null");
            disconnected = false;
            if (connectedThread != null) {
                // cancel clears the shared running flag, so the old reader must be stopped before
                // running is set to true for the new one.
                connectedThread.cancel();
                connectedThread = null;
            }
            connectedThread = new ConnectedThread(this.socket);
            // Must come after the cancel above and before start, or the new reader would see
            // running false and exit at once.
            running = true;
            connectedThread.thread.start();
            Log.d(logTag, "ConnectedThread true");
            return true;
        } else {
            lastAttemptTime = System.currentTimeMillis();
            return false;
        }
    }

    @Override
    public final int write(byte[] data, int offset, int length) {
        Log.w(logTag, "send data len=" + length);
        try {
            this.socket.getOutputStream().write(data, offset, length);
            return length;
        } catch (IOException e) {
            Log.w(logTag, e.getMessage());
            return 0;
        }
    }

    @Override
    public final void destroy() {
        if (this.context != null) {
            try {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        unregister();
                    }
                });
            } catch (Exception e) {
                Log.w(logTag, "destory: " + e.getMessage());
            }
        }
    }

    @Override
    public final void init(Context ctx) {
        Log.w(logTag, "init CommBluetooth ");
        this.context = ctx;
        try {
            Log.w(logTag, "init CommBluetooth" + context.toString());
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    unregister();
                    try {
                        Log.w(logTag, "registerReceiver: ");
                        receiver = new DeviceReceiver();
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                        filter.addAction(BluetoothDevice.ACTION_FOUND);
                        context.registerReceiver(receiver, filter);
                    } catch (Exception e) {
                        Log.w(logTag, e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.w(logTag, "init: " + e.getMessage());
        }
    }

    final void unregister() {
        Log.w(logTag, "unregisterReceiver: ");
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                Log.w(logTag, e.getMessage());
            }
        }
        receiver = null;
    }

    @Override
    public final boolean connect(String data) {
        Log.d(logTag, "connect:" + data);
        long now = System.currentTimeMillis();
        long delta = now - this.lastAttemptTime;
        // Sleeps a full 2000 ms, not the remainder: a retry 500 ms after the last attempt waits
        // 2000 ms more.
        if ((delta < 2000) && (delta > 0)) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        disconnect();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
        // Discovery is cancelled before connecting because an active scan competes with the
        // connection attempt.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        Map<String, String> conf = Config.parseParams(data);
        remoteDevice = null;
        String mac = null;
        try {
            // A missing "mac" key throws here and is caught below, returning false.
            mac = conf.get("mac").toString();
            // Anything not shaped like XX:XX:XX:XX:XX:XX is treated as a device name
            if (!(mac.length() == 17 && mac.charAt(2) == ':' && mac.charAt(5) == ':' && mac.charAt(8) == ':' && mac.charAt(11) == ':')) {
                String bluMac = resolveMacByName(mac);
                if (bluMac == null) {
                    Log.w(logTag, "bluename not found " + mac);
                }
                mac = bluMac;
            }
            if (mac == null) {
                return false;
            }
            remoteDevice = adapter.getRemoteDevice(mac);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        adapter.cancelDiscovery();
        return connectDevice();
    }

    @Override
    public final int read(byte[] data, int offset, int length) {
        int i;
        ConnectedThread thread = connectedThread;
        int j = 0;
        int k = offset;
        while (true) {
            i = j;
            if (j < length) {
                i = j;
                if (thread.buffer.isEmpty()) {
                    return i;
                }
                data[k] = thread.buffer.poll().byteValue();
                j++;
                k++;
            } else {
                return i;
            }
        }
    }

    @Override
    public final boolean isConnected() {
        return socket != null && !disconnected;
    }

    @Override
    public final void disconnect() {
        if (this.socket != null) {
            try {
                InputStream tmpIn = socket.getInputStream();
                OutputStream tmpOut = socket.getOutputStream();
                if (tmpIn != null) {
                    tmpIn.close();
                    Log.w(logTag, "[disconnectSocket] Close the input stream");
                }
                if (tmpOut != null) {
                    tmpOut.close();
                    Log.w(logTag, "[disconnectSocket] Close the output stream");
                }
                if (socket != null) {
                    socket.close();
                    Log.w(logTag, "[disconnectSocket] Close bluetooth socket " + socket.toString() + " ; device name is " + socket.getRemoteDevice().getName());
                }
                socket = null;

                if (connectedThread != null) {
                    connectedThread.cancel();
                    connectedThread = null;
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            // Recorded even when closing threw, so the next connect still waits.
            lastAttemptTime = System.currentTimeMillis();
        }
    }

    @Override
    public final int available() {
        return connectedThread.buffer.size();
    }

    @Override
    public final void clearBuffer() {
        try {
            if (connectedThread != null) {
                connectedThread.buffer.clear();
            }
        } catch (Exception e) {
        }
    }

    DeviceReceiver receiver;

    /**
     * Handles the two actions init registers: discovered devices and dropped ACL links.
     */
    final class DeviceReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context ctx, Intent intent) {
            try {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    Log.v(logTag, "### BT BluetoothDevice.ACTION_FOUND ##");
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        Log.v(logTag, "Name : " + device.getName() + " Address: " + device.getAddress());
                        // Every found device is recorded, including ones with a null name, which
                        // HashMap stores under a null key.
                        nameToMac.put(device.getName(), device.getAddress());
                        String addrs = "";
                        if (remoteDevice != null) {
                            addrs = remoteDevice.getAddress();
                        }
                        // A match against the connection target reports it through
                        // Controller.deviceListener.devicePlugin.
                        if (device.getAddress().equals(addrs)) {
                            targetFound = true;
                            Controller.deviceListener.devicePlugin(device.getAddress());
                        }

                        if ((Controller.callback != null) && (device.getName() != null) && (device.getName().startsWith("MP-"))) {
                            Controller.ConnectionCallback callback = Controller.callback;
                        }
                    }
                    return;
                }
                if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                    Log.d(logTag, ">>>BluetoothDevice.ACTION_ACL_DISCONNECTED");
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String addrs = "";
                    if (remoteDevice != null)
                        addrs = remoteDevice.getAddress();
                    Log.d(logTag, "btDevice.getAddress():" + device.getAddress());
                    Log.d(logTag, "addrs:" + addrs);

                    // Only the target device's link loss sets disconnected and calls
                    // devicePlugout.
                    if ((device.getAddress().equals(addrs))) {
                        disconnected = true;
                        Controller.deviceListener.devicePlugout(device.getAddress());
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Owns its Thread and pumps the socket's input stream into buffer until running clears or the
     * read fails.
     */
    public final class ConnectedThread implements Runnable {

        private InputStream inputStream;
        protected BluetoothSocket socket;
        Thread thread = null;
        /**
         * Unbounded queue holding one Byte per received byte; the reader thread adds to it and
         * read/available/clearBuffer take from it on other threads.
         */
        ConcurrentLinkedQueue<Byte> buffer = new ConcurrentLinkedQueue<Byte>();
        /**
         * 0 while the loop runs and 1 once it has exited; cancel polls this value.
         */
        volatile int state = 0;

        private ConnectedThread(BluetoothSocket socket) {
            this.thread = new Thread(this, socket.getRemoteDevice().toString());
            InputStream tmpIn = null;
            this.socket = socket;
            try {
                tmpIn = socket.getInputStream();
                Log.i(logTag, "[ConnectedThread] Constructure: Set up bluetooth socket i/o stream");
            } catch (IOException e) {
                Log.e(logTag, "[ConnectedThread] temp sockets not created", e);
            }
            this.inputStream = tmpIn;
        }

        /**
         * Does not interrupt the thread; it clears running and then waits up to 100 × 100 ms,
         * about 10 s, for state to reach 1. A reader blocked in read exits only when the read
         * returns or throws.
         */
        public final void cancel() {
            running = false;
            int i = 100;
            while ((state != 1) && (i > 0)) {
                ByteUtils.sleepMs(100);
                i--;
                Log.w(logTag, "ConnectedThread stop wait status " + state);
            }
        }

        @Override
        public final void run() {
            Log.d(logTag, "BEGIN ConnectedThread" + this);
            byte[] buffer = new byte[4096];
            int bytes = 0;
            state = 0;
            this.buffer.clear();
            while (running) {
                try {
                    Log.i(logTag, "read start");
                    Log.i(logTag, "mmInStream.read queueData.size(): " + this.buffer.size());
                    // Blocks for up to 4096 bytes; the bytes > 0 check below skips results of 0 or
                    // -1.
                    bytes = this.inputStream.read(buffer, 0, 4096);
                    Log.i(logTag, "[ConnectedThread] mmInStream.read: " + bytes);
                    if (bytes > 0) {
                        for (int i = 0; i < bytes; ++i) {
                            this.buffer.add(buffer[i]);
                        }
                        Log.i(logTag, "[ConnectedThread] queueData.add bytes: " + bytes);
                    }
                    Log.i(logTag, "[ConnectedThread] read bytes: " + bytes);
                } catch (IOException e) {
                    Log.w(logTag, "[ConnectedThread] connection lost", e);
                    Log.w(logTag, "[ConnectedThread] disconnect the socket");
                    // A lost link or closed socket lands here, flags the port as disconnected and
                    // leaves the loop.
                    disconnected = true;
                    break;
                }
            }
            // Signals cancel that the loop has ended.
            state = 1;
        }
    }
}
