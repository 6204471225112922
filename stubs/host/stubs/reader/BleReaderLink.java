package stubs.reader;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Puts a reader stand-in at the far end of Robolectric's Bluetooth LE: a device with the reader's name and address
 * whose GATT (ShadowBluetoothGatt, set up when the app connects) offers a serial service, a characteristic the app
 * writes (its bytes go to the reader) and one that notifies the reader's bytes, 20 at a time. Call it before each
 * Controller.connectPos; the app connects by address.
 */
public final class BleReaderLink {

    private BleReaderLink() {
    }

    public static BluetoothDevice attach(final MfReader reader) throws IOException {
        BluetoothDevice device = BluetoothReaderLink.device(reader);
        PipedInputStream fromApp = new PipedInputStream(4096);
        final PipedOutputStream toReader = new PipedOutputStream(fromApp);
        final BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                // the app's write, on its way to the reader
                try {
                    toReader.write(value);
                    toReader.flush();
                } catch (IOException e) {
                    return false;
                }
                return super.setValue(value);
            }
        });
        final BluetoothGattCharacteristic notifying = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifying.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifying);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(notifying);
            reader.start(BluetoothReaderLink.patient(fromApp), new OutputStream() {
                @Override
                public void write(int b) {
                    write(new byte[] {(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    for (int i = 0; i < len; i += 20) {
                        byte[] value = Arrays.copyOfRange(b, off + i, off + Math.min(len, i + 20));
                        notifying.setValue(value);
                        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifying, value);
                    }
                }
            });
            shadowOf(gatt).notifyConnection(reader.mac());
        });
        return device;
    }
}
