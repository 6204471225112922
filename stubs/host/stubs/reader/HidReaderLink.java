package stubs.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Puts a reader stand-in on Robolectric's USB: an attached HID device named as the reader, access granted, with an
 * interrupt IN and OUT endpoint of 64-byte reports (byte 0 the count of bytes that follow). The app's UsbManager opens
 * it on a connection (ShadowUsbDeviceConnection) whose OUT reports go to the reader and whose IN reports carry the
 * reader's bytes; the reader stops when the app closes the connection. Call it before each Controller.connectPos.
 */
public final class HidReaderLink {

    private static final int REPORT = 64;

    private HidReaderLink() {
    }

    public static UsbDevice attach(final MfReader reader) {
        Application app = RuntimeEnvironment.getApplication();
        UsbInterface hid = new UsbInterface(0, 0, reader.name(), UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, REPORT, 1),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, REPORT, 1)});
        UsbConfiguration config = new UsbConfiguration(1, reader.name(), 0x80, 50);
        config.setInterfaces(new Parcelable[] {hid});
        final UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0, 0, 0, 0, 0, null, reader.name(),
                "1.0", new UsbConfiguration[] {config}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        shadowOf(app).setSystemService(Context.USB_SERVICE, new UsbManager(app, null) {
            @Override
            public UsbDeviceConnection openDevice(UsbDevice d) {
                return d == device ? serve(reader, d) : super.openDevice(d);
            }
        });
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    private static UsbDeviceConnection serve(final MfReader reader, UsbDevice device) {
        final boolean[] closed = {false};
        return new UsbDeviceConnection(device) {
            @Override
            public boolean claimInterface(UsbInterface hid, boolean force) {
                // the reader serves the interface the app claims (whose pipes the shadow opens then)
                boolean claimed = super.claimInterface(hid, force);
                start(reader, shadowOf(this), closed);
                return claimed;
            }

            @Override
            public void close() {
                closed[0] = true;
                super.close();
            }
        };
    }

    private static void start(MfReader reader, final ShadowUsbDeviceConnection usb, final boolean[] closed) {
        reader.start(new InputStream() {
            private final InputStream pipe = usb.getOutgoingDataStream();
            private final byte[] report = new byte[REPORT];
            private int at;
            private int end;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // whole reports only, as soon as they are there (a bare pipe wakes its reader after 1 s)
                while (at == end) {
                    if (closed[0]) {
                        return -1;
                    }
                    if (pipe.available() < REPORT) {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                        continue;
                    }
                    pipe.read(report, 0, REPORT);
                    at = 1;
                    end = 1 + (report[0] & 0xFF);
                }
                int n = Math.min(len, end - at);
                System.arraycopy(report, at, b, off, n);
                at += n;
                return n;
            }

            @Override
            public int available() throws IOException {
                return end - at + pipe.available();
            }
        }, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                for (int i = 0; i < len; i += REPORT - 1) {
                    byte[] report = new byte[REPORT];
                    report[0] = (byte) Math.min(REPORT - 1, len - i);
                    System.arraycopy(b, off + i, report, 1, report[0]);
                    try {
                        usb.writeIncomingData(report);
                    } catch (IllegalStateException e) {
                        throw new IOException("no interrupt request on the IN endpoint", e);
                    }
                }
            }
        });
    }
}
