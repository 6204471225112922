/*
 * Declares the callbacks a user of the swipe controller must implement: connection outcomes and
 * loss, scan results, card type and card data, PIN block, transaction result, cancellation,
 * timeout and numeric error codes.
 */
package garteto;

import java.util.HashMap;
import java.util.Map;

/** What CAFSwipeController reports to its user (called on the main thread by SwipeHandler). */
public interface SwipeListener {

    void onDeviceConnected();

    void onDeviceConnectFailed();

    void onDeviceConnectTimeout();

    void onDeviceDisconnected();

    void onScanSuccess(DeviceInfo device);

    void onScanFinished();

    void onCardTypeDetected(CardType cardType);

    void onCardInfo(Map<String, String> cardInfo);

    void onPinBlock(HashMap<String, String> pinBlock);

    void onTransResult(String result);

    void onCardReadCancelled();

    void onTradeCancelled();

    void onTradeTimeout();

    void onError(int code);
}
