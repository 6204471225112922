package launch;

import garteto.BlueManager;
import garteto.CAFSwipeController;
import stubs.anfu.AnfuHost;
import stubs.anfu.AnfuReader;

/**
 * README example (J20): BlueManager on classic Bluetooth through its owner CAFSwipeController, connected to the Anfu
 * reader stand-in; waits for a card (-Dcard=ic|mag|rf, default ic), reads it, asks for the PIN block, and prints
 * what the listener receives.
 */
public class AnfuExample implements Runnable {

    @Override
    public void run() {
        AnfuHost.Recorder listener = new AnfuHost.Recorder(true);
        CAFSwipeController controller = AnfuHost.controller(true, listener);
        BlueManager manager = controller.blueManager;
        AnfuReader reader = new AnfuReader(AnfuHost.ADDRESS, "anfu-reader-card.properties");
        System.out.println("BlueManager " + (manager.bleMode ? "BLE" : "classic") + ", connecting to " + AnfuHost.ADDRESS);
        controller.connectDevice(AnfuHost.ADDRESS);
        AnfuHost.await(() -> listener.has("onDevice"), 10000);
        AnfuHost.plugIn(controller);
        controller.startSwiper("125.50", 30);
        reader.present(System.getProperty("card", "ic"));
        AnfuHost.await(() -> listener.has("onCardInfo") || listener.has("onError"), 30000);
        controller.accountType = 2;
        controller.getPinBlock(controller.cardNumber);
        AnfuHost.await(() -> listener.has("onPinBlock") || listener.has("onError"), 30000);
    }
}
