package stubs.reader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

/**
 * Puts a reader stand-in at the far end of Robolectric's Bluetooth: a bonded device with the reader's name and
 * address whose RFCOMM socket (ShadowBluetoothSocket: one for all devices, usable for one connection) carries the
 * reader's link. Call it before each Controller.connectPos; the app finds the reader by name or address.
 */
public final class BluetoothReaderLink {

    private BluetoothReaderLink() {
    }

    public static BluetoothDevice attach(MfReader reader) throws IOException {
        BluetoothDevice device = device(reader);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        ReflectionHelpers.setField(socket, "mDevice", device);
        // the app's writes reach the reader at once (a bare pipe wakes its reader only on flush, or after 1 s)
        PipedInputStream fromApp = new PipedInputStream(4096);
        shadowOf(socket).setOutputStream(new PipedOutputStream(fromApp) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                super.write(b, off, len);
                flush();
            }
        });
        reader.start(patient(fromApp), shadowOf(socket).getInputStreamFeeder());
        return device;
    }

    /** The reader as a device of the enabled adapter, with its name and address; Bluetooth permissions granted. */
    static BluetoothDevice device(MfReader reader) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(reader.mac());
        shadowOf(device).setName(reader.name());
        return device;
    }

    /** The app's end of a pipe as the reader reads it: the app may write from one thread, then another. */
    static InputStream patient(InputStream pipe) {
        return new FilterInputStream(pipe) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                while (true) {
                    try {
                        return super.read(b, off, len);
                    } catch (IOException e) {
                        // a pipe whose last writer thread ended: the app writes again from another thread
                        if (!"Write end dead".equals(e.getMessage()) && !"Pipe broken".equals(e.getMessage())) {
                            throw e;
                        }
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException ie) {
                            throw new IOException(ie);
                        }
                    }
                }
            }

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }
        };
    }
}
