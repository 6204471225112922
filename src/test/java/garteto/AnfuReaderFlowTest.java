/*
 * Runs CAFSwipeController end to end against an Anfu reader stub, over classic Bluetooth or BLE.
 * An AnfuHost.Recorder serves as listener: it records each callback as a line in events and keeps
 * the card and PIN data it receives. connected() opens the link and waits until it is usable.
 * read() presents a card, starts the swiper and waits for card data or an error. Each test then
 * checks one step: discovery and link loss, magnetic, chip and contactless reads, the PIN block,
 * or cancelling a wait.
 */
package garteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.anfu.AnfuHost;
import stubs.anfu.AnfuReader;

/** J20, one test a step: the Anfu reader flow from CAFSwipeController through the tasks to the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnfuReaderFlowTest {
    /**
     * A new recorder and reader come with each test, since JUnit makes a fresh instance for every
     * test method.
     */
    private final AnfuHost.Recorder listener = new AnfuHost.Recorder(false);
    /**
     * The reader answers at AnfuHost.ADDRESS with the data from the named properties file.
     */
    private final AnfuReader reader = new AnfuReader(AnfuHost.ADDRESS, "anfu-reader-card.properties");

    /**
     * Classic links are ready after onDeviceConnected and AnfuHost.plugIn; BLE links once the
     * service has a device address, with no event recorded, which is why the BLE test finds its
     * card event at index 0.
     */
    private CAFSwipeController connected(boolean classic) {
        CAFSwipeController controller = AnfuHost.controller(classic, listener);
        controller.connectDevice(AnfuHost.ADDRESS);
        if (classic) {
            assertTrue(AnfuHost.await(() -> listener.has("onDeviceConnected"), 10000));
            AnfuHost.plugIn(controller);
        } else {
            assertTrue(AnfuHost.await(() -> controller.blueManager.bleDevice.service.deviceAddress != null, 10000));
        }
        return controller;
    }

    /**
     * Either callback ends the wait, so a read that fails with onError shows up in the asserts
     * that follow, not as a timeout here.
     */
    private void read(CAFSwipeController controller, String card, String money) {
        reader.present(card);
        controller.startSwiper(money, 5);
        assertTrue(AnfuHost.await(() -> listener.has("onCardInfo") || listener.has("onError"), 20000));
    }

    @Test
    public void searchFindsTheReaderThenConnectsAndSeesTheLinkDrop() {
        CAFSwipeController controller = AnfuHost.controller(true, listener);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AnfuHost.ADDRESS);
        shadowOf(device).setName("AF-Reader");
        // Discovery is simulated: the found and finished broadcasts are sent by hand once
        // discovery has started.
        controller.blueManager.startDiscovery();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertTrue(AnfuHost.await(() -> listener.has("onScanFinished"), 5000));
        // Exactly two events, the named device and the end of the scan; nothing is connected yet.
        assertEquals(Arrays.asList("onScanSuccess AF-Reader " + AnfuHost.ADDRESS, "onScanFinished"), listener.events);

        // Connects to the address the scan kept.
        controller.connectDevice(controller.scanResult.address);
        assertTrue(AnfuHost.await(() -> listener.has("onDeviceConnected"), 10000));
        assertTrue(controller.isConnected);
        assertEquals("AF-Reader", controller.deviceInfo.name);
        // another device's link dropping leaves the reader connected
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(
                BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AF:00:02")));
        // Runs the main looper so the other device's broadcast has been handled before its lack of
        // effect is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!listener.has("onDeviceDisconnected") && controller.isConnected);
        // The reader's own link loss clears isConnected and reports onDeviceDisconnected.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertTrue(AnfuHost.await(() -> listener.has("onDeviceDisconnected"), 5000));
        assertTrue(!controller.isConnected);
    }

    @Test
    public void swipedCardGivesPanExpiryAndTrack2() {
        CAFSwipeController controller = connected(true);
        read(controller, "mag", "10.00");
        // Index 1, after the onDeviceConnected of the classic connect.
        assertEquals("onCardTypeDetected MAGNETIC_CARD", listener.events.get(1));
        assertEquals("6080321234567893", listener.cardInfo.get("CARDNUMBER"));
        // EXPIRED is the four digits after the D separator in TRACK2.
        assertEquals("2812", listener.cardInfo.get("EXPIRED"));
        assertEquals("6080321234567893D28122010000012345", listener.cardInfo.get("TRACK2"));
        assertEquals("01", listener.cardInfo.get("NEEDPIN"));
    }

    @Test
    public void insertedCardGivesField55WithTheTransactionsTags() {
        CAFSwipeController controller = connected(true);
        read(controller, "ic", "125.50");
        assertEquals("onCardTypeDetected IC_CARD", listener.events.get(1));
        assertEquals("01", listener.cardInfo.get("ICCARDFLAG"));
        assertEquals("6080321234567893", listener.cardInfo.get("CARDNUMBER"));
        assertEquals("2812", listener.cardInfo.get("EXPIRED"));
        Map55 field55 = new Map55(listener.cardInfo.get("ICDATA"));
        // 9F02 holds the amount 125.50 as 12 digits in cents, 000000012550, and 9A holds today's
        // date as yyMMdd.
        assertEquals("000000012550", field55.get("9F02"));
        assertEquals(new SimpleDateFormat("yyMMdd").format(new Date()), field55.get("9A"));
        assertEquals("01", field55.get("9C"));
        // Tag 42 here holds the first six digits of the PAN.
        assertEquals("608032", field55.get("42"));
        assertEquals("3132333435363738", field55.get("9F1E"));
        // Only its length is checked: 16 hex digits, 8 bytes.
        assertEquals(16, field55.get("9F26").length());
    }

    @Test
    public void tappedCardOverBleGivesField55() {
        CAFSwipeController controller = connected(false);
        read(controller, "rf", "7");
        assertEquals("onCardTypeDetected RF_CARD", listener.events.get(0));
        assertEquals("6080321234567893", listener.cardInfo.get("CARDNUMBER"));
        Map55 field55 = new Map55(listener.cardInfo.get("ICDATA"));
        // An amount of "7" without decimals becomes 700 cents.
        assertEquals("000000000700", field55.get("9F02"));
        assertEquals("608032", field55.get("42"));
    }

    @Test
    public void pinBlockIsFormat0UnderThePinKey() throws Exception {
        CAFSwipeController controller = connected(true);
        controller.accountType = 2;
        controller.getPinBlock("6080321234567893");
        assertTrue(AnfuHost.await(() -> listener.pinBlock != null, 10000));
        // The PIN block is checked by undoing it: triple-DES ECB decryption with the 24-byte test
        // key, then XOR with the PAN block.
        Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AppLog.hexToBytes("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF"), "DESede"));
        byte[] block = des.doFinal(AppLog.hexToBytes(listener.pinBlock.get("PINBLOCK")));
        // The PAN block is 0000 plus the 12 PAN digits before the check digit: 6080321234567893
        // drops its final 3 and keeps 032123456789.
        byte[] pan = AppLog.hexToBytes("0000032123456789");
        for (int i = 0; i < 8; i++) {
            block[i] ^= pan[i];
        }
        // Format 0: 0, the PIN length 4, the PIN 1234, then F fill.
        assertEquals("041234FFFFFFFFFF", AppLog.bytesToHex(block));
    }

    @Test
    public void cancelEndsTheWaitAndCloseIsAcknowledged() {
        CAFSwipeController controller = connected(true);
        // No amount and a 30-second wait, so the reader is still waiting when cancelTrans runs.
        controller.startSwiper(null, 30);
        assertTrue(AnfuHost.await(reader::isWaiting, 10000));
        controller.cancelTrans();
        // the reader answers the wait with the cancel's acknowledgement (1D 08 "00"), which the task reports as "0007"
        assertTrue(AnfuHost.await(() -> listener.has("onTradeTimeout"), 20000));
        // Once the wait has ended, cancelTransaction also returns true.
        assertTrue(controller.blueManager.cancelTransaction());
    }

    /** Field 55 as a tag map. */
    private static final class Map55 {
        /**
         * Tag to hex value, as AppLog.parseTlv builds it from the ICDATA hex.
         */
        private final java.util.Map<String, String> tags;

        Map55(String hex) {
            tags = AppLog.parseTlv(hex);
        }

        String get(String tag) {
            return tags.get(tag);
        }
    }
}
