/*
 * Starts a card read on the reader and hands the parsed result to the controller's handler. run
 * marks the controller busy and builds a TLV request: tag 01 fixed, 02 a one-byte timeout, 03 the
 * amount or twelve zeros, 04 the date, and 05 "31" for tradeType 4 or "00" otherwise. It frames
 * the request with command 0xD1/0x21 and sends it. The reply is reduced to a code under key "0000"
 * plus any parsed tags, then stored in responseMap; busy is cleared and message 1014 is posted.
 * With no blueManager, only an error is logged.
 */
package garteto;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/* 运行实体，开始读卡 */
public final class StartSwiperTask implements Runnable {
    public final CAFSwipeController controller;
    public final long timeoutSec;

    public StartSwiperTask(CAFSwipeController cafSwipeController, long timeoutSec) {
        this.controller = cafSwipeController;
        this.timeoutSec = timeoutSec;
    }

    @Override
    public void run() {
        if (this.controller.blueManager != null) {
            this.controller.busy = true;
            BlueManager blueManager = this.controller.blueManager;
            String money = this.controller.money;
            // The long timeout is narrowed to int here, so values beyond int range wrap.
            int n = (int) this.timeoutSec;
            int tradeType = this.controller.tradeType;
            Map<String, String> resultMap = LogHelper.logAndNewMap("BlueManager", "startCSwiper...");
            blueManager.nextSequence();
            // "%02d" of 3 gives "03", so tag 01 always carries the same value.
            String head = BlueManager.buildLengthTlv("01", String.format("%02d", Integer.valueOf(3)));
            // 取十六进制的最后两位，不足两位补0
            String hex = Integer.toHexString(n);
            int length = hex.length();
            if (length == 1) {
                hex = LogHelper.concat("0", hex);
            } else if (length > 2) {
                // For n = 300, toHexString gives "12c" and this keeps "2c", so the reader receives
                // 44, which is 300 mod 256.
                hex = hex.substring(length - 2);
            }
            byte[] request = AppLog.hexToBytes(head + BlueManager.buildLengthTlv("02", hex)
                    + BlueManager.buildLengthTlv("03", money != null && money.length() != 0 ? AppLog.formatAmount(money) : "000000000000")
                    + BlueManager.buildLengthTlv("04", BlueManager.dateFormat.format(new Date()))
                    + BlueManager.buildLengthTlv("05", tradeType == 4 ? "31" : "00"));
            blueManager.lastFrame = FrameBuilder.buildFrame('\u00d1', '!', blueManager.sequence, request);
            byte[] frame = blueManager.lastFrame;
            // The host waits ten longer than the timeout sent to the reader; for example, 60
            // becomes 70.
            n += 10;
            byte[] response = blueManager.sendBytes(frame, n);
            LogHelper.logBytes(response, LogHelper.startBuilder("receiveRes::"), "BlueManager");
            if (response != null) {
                // The two bytes are ASCII '0' and '7', the same status that maps to "0002" in a
                // full reply.
                if (response.length == 2 && response[0] == 48 && response[1] == 55) {
                    resultMap.put("0000", "0002");
                } else if (response.length > 5) {
                    // A reply echoing 0x1D/0x08, the pair CancelTransTask sends, yields "0007" on
                    // status "00" and "0001" otherwise.
                    byte command = response[1];
                    byte subCommand = response[2];
                    byte status1 = response[4];
                    byte status2 = response[5];
                    if (command == 29 && subCommand == 8) {
                        if (status1 != 48 || status2 != 48) {
                            resultMap.put("0000", "0001");
                        } else {
                            resultMap.put("0000", "0007");
                        }
                    } else if (status1 == 48 && status2 == 48) {
                        resultMap.put("0000", "0000");
                        // Everything after the six-byte header is parsed as TLV; if parsing fails,
                        // the result keeps code "0000" with no tags.
                        int dataLength = response.length - 6;
                        byte[] byArray = new byte[dataLength];
                        System.arraycopy(response, 6, byArray, 0, dataLength);
                        ArrayList<TlvEntry> entries = AppLog.parseTlv(byArray);
                        if (entries != null) {
                            Map<String, String> tagMap = AppLog.toTagMap(entries);
                            if (tagMap != null) {
                                resultMap.putAll(tagMap);
                            }
                        }
                    } else if (status1 == 48 && status2 == 55) {
                        resultMap.put("0000", "0002");
                    } else {
                        // Status "08" maps to "0006"; any other status is passed through as hex,
                        // so bytes '1','2' give "3132".
                        resultMap.put("0000", status1 == 48 && status2 == 56 ? "0006" : AppLog.bytesToHex(new byte[]{status1, status2}));
                    }
                } else {
                    resultMap.put("0000", "0001");
                }
            } else {
                resultMap.put("0000", "0001");
            }
            this.controller.responseMap = resultMap;
            this.controller.busy = false;
            AppLog.i("CAFSwipeController", "startCSwiper end......");
            this.controller.handler.sendEmptyMessage(1014);
        } else {
            AppLog.e("CAFSwipeController", "startCSwiper... mBlueManager is null");
        }
    }
}
