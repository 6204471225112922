/*
 * Runs off the main thread to fetch card data from the reader. It sends one framed TLV request
 * through the controller's BlueManager and turns the reply into a map of TLV tags with a status
 * under "0000". It stores that map in controller.responseMap and posts message 1022, so
 * SwipeHandler reads it on the handler's thread.
 */
package garteto;

import java.util.Map;

public final class CardNumberTask implements Runnable {
  public final SwipeHandler handler;

  public CardNumberTask(
    SwipeHandler handler
  ) {
    this.handler = handler;
  }

  @Override
  public void run() {
    final CAFSwipeController controller = handler.controller;

    Map<String, String> tMap = LogHelper.logAndNewMap("BlueManager", "getCardNumber...");
    byte[] getCardNumberRequest = AppLog.hexToBytes(BlueManager.buildLengthTlv("01", "06") +
      BlueManager.buildLengthTlv("02", "00000000ffffff000000"));
    BlueManager bluetoothManager = controller.blueManager;
    bluetoothManager.lastFrame = FrameBuilder.buildFrame('\u00d1', '"',
            bluetoothManager.sequence, getCardNumberRequest);
    final byte[] receiveRes = bluetoothManager.sendBytes(bluetoothManager.lastFrame, 0);
    // the reply carries card data, so only its size is logged
    AppLog.log("BlueManager", LogHelper.concat("receiveRes::",
      receiveRes == null ? "null" : receiveRes.length + " bytes"));
    if (receiveRes != null) {
      // A bare two-byte reply "07" gives 0002; it is tested first because the length check below
      // would call it 0001.
      if (receiveRes.length == 2 && receiveRes[0] == (byte) '0' && receiveRes[1] == (byte) '7') {
        tMap.put("0000", "0002");
      } else if (receiveRes.length <= 5) {
        // Status bytes sit at indexes 4 and 5, so replies of five bytes or fewer are failures, and
        // this keeps the reads below in range.
        tMap.put("0000", "0001");
      } else if (receiveRes[4] == (byte) '0' && receiveRes[5] == (byte) '0') {
        // On "00" the bytes after index 5 are TLV data, so a 10-byte reply leaves 4 bytes to
        // parse.
        tMap.put("0000", "0000");
        byte[] cache = new byte[receiveRes.length - 6];
        System.arraycopy(receiveRes, 6, cache, 0, cache.length);
        String resultHex = AppLog.bytesToHex(cache);
        Map<String, String> resultMap = AppLog.parseTlv(resultHex);
        resultMap.put("0A", resultMap.get("0A"));
        tMap.putAll(resultMap);
      } else if (receiveRes[4] == (byte) '0' && receiveRes[5] == (byte) '7') {
        // Case 1022 turns statuses 0002, 0003 and 0005 into no callback, onError(2005) and
        // onCardReadCancelled.
        tMap.put("0000", "0002");
      } else if (receiveRes[4] == (byte) '0' && receiveRes[5] == (byte) '6') {
        tMap.put("0000", "0003");
      } else if (receiveRes[4] == (byte) '0' && receiveRes[5] == (byte) '9') {
        tMap.put("0000", "0005");
      } else {
        tMap.put("0000", "0001");
      }
    } else {
      tMap.put("0000", "0001");
    }

    controller.responseMap = tMap;
    handler.controller.handler.sendEmptyMessage(1022);
  }

}
