package garteto;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owner of the Anfu reader flow: holds what the tasks share (the transaction's inputs, the last reply in
 * responseMap), starts the tasks, and turns BlueManager's events into SwipeHandler messages. Build it on the main
 * thread; the listener is called there.
 */
public final class CAFSwipeController implements BlueListener {

    /** PIN entry kind (PinBlockRunnable sends ordinal 1 as "inquiry"). */
    public enum TransactionType {
        PAYMENT, INQUIRY
    }

    public BlueManager blueManager;
    public SwipeHandler handler;
    public SwipeListener listener;
    public volatile boolean working;
    public volatile boolean busy;
    public volatile boolean isConnected;

    /** Inputs: amount ("12.50"); tradeType, with transType 1: 2 sale, 3 (9C "20"), 4 balance, else 0/1/9/20 sale,
     *  30/31 balance. */
    public String money;
    public int tradeType;
    public int transType;
    public TransactionType transactionType = TransactionType.PAYMENT;
    public int accountType;
    public String inputValue;

    public volatile Map<String, String> responseMap;
    public CardType cardType;
    public String cardNumber;
    public Map<String, String> cardInfoMap;
    public DeviceInfo deviceInfo;
    public DeviceInfo scanResult;
    public String firmwareVersion;
    public String firmwareKey;

    public CAFSwipeController(Context context, SwipeListener listener) {
        this.listener = listener;
        this.handler = new SwipeHandler(this);
        this.blueManager = BlueManager.getInstance(context, this);
    }

    public void connectDevice(String address) {
        new Thread(new StartConnectTask(this, address)).start();
    }

    /** Waits up to timeoutSec for a card, then reads it by its kind (listener: onCardTypeDetected, onCardInfo). */
    public void startSwiper(String money, long timeoutSec) {
        this.money = money;
        new Thread(new StartSwiperTask(this, timeoutSec)).start();
    }

    public void getPinBlock(String cardNumber) {
        this.inputValue = cardNumber;
        new Thread(new PinBlockRunnable(this)).start();
    }

    public void cancelTrans() {
        handler.sendEmptyMessage(1066);
    }

    public void close() {
        handler.sendEmptyMessage(1065);
    }

    @Override
    public void onDiscoveryEvent(int event) {
        if (event == 1) {
            List<DeviceInfo> found = blueManager.bleMode ? blueManager.bleDevice.foundDevices : blueManager.foundDevices;
            scanResult = found.get(found.size() - 1);
            handler.sendEmptyMessage(1063);
        } else {
            handler.sendEmptyMessage(1064);
        }
    }

    @Override
    public void onConnectionEvent(int event, DeviceInfo device) {
        isConnected = event == 1;
        handler.sendEmptyMessage(event == 1 ? 1001 : event == 2 ? 1004 : 1002);
    }

    public void requestDeviceInfo() {
        deviceInfo = BlueManager.getConnectedDevice(blueManager);
        if (deviceInfo != null) {
            AppLog.log("CAFSwipeController", new DeviceInfoLog(this).toString());
        }
    }

    /** The IC / contactless reply (tags, "55" built by the task) as card info; errors go to the listener. */
    public Map<String, String> parseIcCardInfo(Map<String, String> tMap) {
        String status = tMap.get("0000");
        if ("0001".equals(status)) {
            listener.onError(1001);
            return null;
        }
        if ("0002".equals(status)) {
            return null;
        }
        if ("0003".equals(status)) {
            listener.onError(2006);
            return null;
        }
        String pan = tMap.get("5A");
        if (pan == null) {
            listener.onError(1002);
            return null;
        }
        Map<String, String> info = new HashMap<>();
        cardNumber = pan.replaceAll("F", "");
        info.put("CARDNUMBER", cardNumber);
        info.put("EXPIRED", tMap.get("5F24"));
        info.put("TRACK2", tMap.get("57"));
        info.put("TRACK2LENGTH", String.valueOf(tMap.get("57").length()));
        info.put("CARDSEQNUM", tMap.get("5F34"));
        info.put("ICDATA", tMap.get("55"));
        info.put("NEEDPIN", "01");
        return info;
    }

    public static void dealCardReset(CAFSwipeController controller, Map<String, String> tMap) {
        AppLog.log("CAFSwipeController", "dealCardReset...");
        if (tMap == null || !"0000".equals(tMap.get("0000"))) {
            controller.listener.onError(1001);
        }
    }
}
