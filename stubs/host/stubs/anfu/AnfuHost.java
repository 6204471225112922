package stubs.anfu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.anfu.pos.library.bluetooth4.BluetoothLeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import garteto.BlueManager;
import garteto.BlueSocket;
import garteto.CAFSwipeController;
import garteto.CardType;
import garteto.DeviceInfo;
import garteto.SwipeListener;

/**
 * Robolectric glue for the Anfu reader stand-in (test scope; the tests and launch.AnfuExample use it): a
 * CAFSwipeController on classic Bluetooth or on BLE with the BluetoothLeService stand-in bound, the reader plugged
 * into the classic socket's streams, the main looper run until something happens, and a listener that records.
 */
public final class AnfuHost {
    public static final String ADDRESS = "00:11:22:AF:00:01";

    public static CAFSwipeController controller(boolean classic, SwipeListener listener) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, classic);
        if (!classic) {
            BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        }
        BlueManager.instance = null;
        CAFSwipeController controller = new CAFSwipeController(app, listener);
        await(() -> classic || controller.blueManager.bleDevice.service != null, 2000);
        return controller;
    }

    /** Once connected over classic Bluetooth, the reader at the socket's address answers on its streams. */
    public static void plugIn(CAFSwipeController controller) {
        BlueSocket socket = controller.blueManager.classicConnector.socket;
        ShadowBluetoothSocket shadow = shadowOf(socket.getSocket());
        AnfuReader.find(socket.device.getAddress()).serve(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
    }

    /** Runs the main looper until done holds; false after timeoutMs. */
    public static boolean await(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** Keeps each callback as "name argument" (and prints it if asked); the last card info and PIN block maps. */
    public static final class Recorder implements SwipeListener {
        public final List<String> events = new CopyOnWriteArrayList<>();
        public Map<String, String> cardInfo;
        public Map<String, String> pinBlock;
        private final boolean print;

        public Recorder(boolean print) {
            this.print = print;
        }

        public boolean has(String name) {
            return events.stream().anyMatch(e -> e.startsWith(name));
        }

        private void add(String event) {
            events.add(event);
            if (print) {
                System.out.println("listener: " + event);
            }
        }

        @Override public void onDeviceConnected() { add("onDeviceConnected"); }
        @Override public void onDeviceConnectFailed() { add("onDeviceConnectFailed"); }
        @Override public void onDeviceConnectTimeout() { add("onDeviceConnectTimeout"); }
        @Override public void onDeviceDisconnected() { add("onDeviceDisconnected"); }
        @Override public void onScanSuccess(DeviceInfo device) { add("onScanSuccess " + device.name + " " + device.address); }
        @Override public void onScanFinished() { add("onScanFinished"); }
        @Override public void onCardTypeDetected(CardType cardType) { add("onCardTypeDetected " + cardType); }
        @Override public void onCardInfo(Map<String, String> info) { cardInfo = info; add("onCardInfo " + info); }
        @Override public void onPinBlock(HashMap<String, String> pin) { pinBlock = pin; add("onPinBlock " + pin); }
        @Override public void onTransResult(String result) { add("onTransResult " + result); }
        @Override public void onCardReadCancelled() { add("onCardReadCancelled"); }
        @Override public void onTradeCancelled() { add("onTradeCancelled"); }
        @Override public void onTradeTimeout() { add("onTradeTimeout"); }
        @Override public void onError(int code) { add("onError " + code); }
    }
}
