/*
 * Finds and opens a USB HID reader and moves bytes both ways through it. A call to connect first
 * tears down any earlier link, scans the attached devices, then waits for access, opens the
 * device, claims the interface and starts a reader thread. That thread feeds the receive buffer
 * inherited from QueuedPort until the connected flag drops or a request fails. The write method
 * uses the same connection and the OUT endpoint left by the scan, so it may only run after a
 * successful connect.
 */
package garteto;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * CommPort for the reader as a USB HID device (Transport.HID): the first attached device with an HID interface that has
 * an interrupt IN and an interrupt OUT endpoint (the address is not used), opened once the user has granted access.
 * Bytes travel in reports of the endpoint's packet size, byte 0 the count of bytes that follow; a thread keeps an
 * interrupt request on the IN endpoint and puts what arrives into the receive buffer.
 */
final class HidTransport extends QueuedPort {

    private final String logTag = "CommHid";
    private Context context;
    private UsbManager usbManager;
    private UsbDeviceConnection connection;
    private UsbEndpoint out;

    @Override
    public void init(Context ctx) {
        context = ctx;
        usbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
    }

    @Override
    public boolean connect(String data) {
        Log.d(logTag, "connect:" + data);
        // Closes any previous connection so the old reader thread sees connected false and stops
        // before a new device is searched.
        disconnect();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface hid = device.getInterface(i);
                UsbEndpoint in = null;
                // Reset for each interface so the match test never pairs an OUT endpoint from an
                // earlier interface with this one.
                out = null;
                for (int e = 0; e < hid.getEndpointCount(); e++) {
                    UsbEndpoint endpoint = hid.getEndpoint(e);
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                            in = endpoint;
                        } else {
                            out = endpoint;
                        }
                    }
                }
                if (hid.getInterfaceClass() == UsbConstants.USB_CLASS_HID && in != null && out != null) {
                    return open(device, hid, in);
                }
            }
        }
        Log.w(logTag, "no HID reader attached");
        return false;
    }

    private boolean open(UsbDevice device, UsbInterface hid, UsbEndpoint in) {
        if (!usbManager.hasPermission(device)) {
            usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0,
                    new Intent("garteto.USB_PERMISSION").setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
            // the user answers the system's dialog, within 30 s
            for (int i = 0; i < 300 && !usbManager.hasPermission(device) && !CommManager.cancelled; i++) {
                ByteUtils.sleepMs(100);
            }
        }
        connection = usbManager.hasPermission(device) ? usbManager.openDevice(device) : null;
        if (connection == null || !connection.claimInterface(hid, true)) {
            // Releases a device that opened but whose interface could not be claimed, and leaves
            // connected false.
            disconnect();
            return false;
        }
        // The thread keeps its own reference to this link, so a later reconnect that replaces the
        // connection field does not change the link it reads from.
        final UsbDeviceConnection link = connection;
        final UsbRequest request = new UsbRequest();
        request.initialize(link, in);
        final ByteBuffer report = ByteBuffer.allocate(in.getMaxPacketSize());
        // Drops stale bytes from an earlier session before the flag tells readers the port is
        // live.
        clearBuffer();
        connected = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (connected && request.queue(report, report.capacity()) && link.requestWait() == request) {
                    byte[] r = report.array();
                    // Byte 0 gives the count, clamped to the report size; with a 64-byte packet
                    // and r[0] = 10, bytes 1 to 10 are queued.
                    received(r, 1, Math.min(r[0] & 0xFF, r.length - 1));
                    report.clear();
                }
                // Only the thread of the current link clears the flag, so an old thread ending
                // late cannot mark a newer connection as down.
                if (link == connection) {
                    connected = false;
                }
                request.close();
            }
        }, "HidTransport").start();
        return true;
    }

    @Override
    public int write(byte[] data, int offset, int length) {
        // One byte of each report holds the count, so a 64-byte packet carries 63 data bytes: 100
        // bytes go as 63 then 37, each sent in a full 64-byte report.
        int size = out.getMaxPacketSize() - 1;
        for (int sent = 0; sent < length; sent += size) {
            byte[] report = new byte[size + 1];
            report[0] = (byte) Math.min(size, length - sent);
            System.arraycopy(data, offset + sent, report, 1, report[0] & 0xFF);
            // Gives up after 1000 ms and reports how many bytes went out before the failing
            // report.
            if (connection.bulkTransfer(out, report, report.length, 1000) < 0) {
                return sent;
            }
        }
        return length;
    }

    @Override
    public void disconnect() {
        // Cleared before closing so the reader thread's loop test fails and it does not treat the
        // close as new data.
        connected = false;
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}
