/*
 * Performs one pin-block exchange with the device behind BlueManager on a worker thread. It builds
 * a four-tag TLV request from the controller's transaction type, account type and input, then
 * frames and sends it through BlueManager. The reply is condensed into a map whose "0000" entry
 * holds a result code, plus the reply's own tags on success. The controller is marked busy for the
 * exchange, and the map is stored in controller.responseMap before busy is cleared and handler
 * message 1032 is sent.
 */
package garteto;

import java.util.ArrayList;
import java.util.Map;

public final class PinBlockRunnable implements Runnable {
    public final CAFSwipeController controller;
    /**
     * Sent as a single-character value in tag 01.
     */
    public final int length = 100;

    public PinBlockRunnable(CAFSwipeController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // With no BlueManager only a log line is written: busy is not set and no handler message
        // follows.
        if (this.controller.blueManager != null) {
            this.controller.busy = true;
            BlueManager blueManager = this.controller.blueManager;
            int ordinal = this.controller.transactionType.ordinal();
            int accountType = this.controller.accountType;
            String inputValue = this.controller.inputValue;
            Map<String, String> pinBlockResponse = LogHelper.logAndNewMap("BlueManager", "getPinBlock...");

            // Calling getPinBlock
            blueManager.nextSequence();

            // Transaction type ordinal 1 sets inquiry to 1, and any other ordinal gives 0. Any
            // account type other than 2 gives cardType 1 and a twelve-zero card number, while
            // account type 2 gives cardType 0 and the formatted inputValue.
            int inquiry = (ordinal == 1) ? 1 : 0;
            int cardType = accountType != 2 ? 1 : 0;
            String cardNumber = cardType == 1 ? "000000000000" : AppLog.formatCardNumber(inputValue);

            // Each one-character value is turned into bytes and then hex before buildLengthTlv
            // wraps it with its tag. Tag 04 takes cardNumber as is. The four pieces are joined in
            // tag order 01 to 04 and converted back into the frame's data bytes.
            byte[] dataBytes = AppLog.hexToBytes(
                BlueManager.buildLengthTlv("01", AppLog.bytesToHex(
                    AppLog.stringToBytes(
                        LogHelper.startBuilder("").append((char) this.length).toString()
                    )
                )) +
                BlueManager.buildLengthTlv("02", AppLog.bytesToHex(
                    AppLog.stringToBytes(
                        LogHelper.startBuilder("").append((char) inquiry).toString()
                    )
                )) +
                BlueManager.buildLengthTlv("03", AppLog.bytesToHex(
                    AppLog.stringToBytes(
                        LogHelper.startBuilder("").append((char) cardType).toString()
                    )
                )) +
                BlueManager.buildLengthTlv("04", cardNumber)
            );

            // The frame uses the sequence just advanced by nextSequence and is kept in lastFrame
            // on the manager.
            blueManager.lastFrame =
                    FrameBuilder.buildFrame('\u001e', '!', blueManager.sequence, dataBytes);
            byte[] responseBytes = blueManager.sendBytes(blueManager.lastFrame, 0);
            LogHelper.logBytes(responseBytes, LogHelper.startBuilder("receiveRes::"), "BlueManager");

            if (responseBytes != null) {
                // A bare two-byte '0','7' reply gets 0002, the same code as a 07 status in a
                // longer reply.
                if (responseBytes.length == 2 && (responseBytes[0] == (byte) '0') && (responseBytes[1] == (byte) '7')) {
                    pinBlockResponse.put("0000", "0002");
                } else if (responseBytes.length > 5) {
                    byte command = responseBytes[1];
                    byte subCommand = responseBytes[2];
                    byte status1 = responseBytes[4];
                    byte status2 = responseBytes[5];

                    // Command 29 with sub-command 8 is checked first, so that reply never reaches
                    // TLV parsing: status 00 gives 0007 and anything else gives 0001.
                    if ((command == 29) && (subCommand == 8)) {
                        if ((status1 == '0') && (status2 == '0')) {
                            pinBlockResponse.put("0000", "0007");
                        } else {
                            pinBlockResponse.put("0000", "0001");
                        }
                    } else if ((status1 == '0') && (status2 == '0')) {
                        pinBlockResponse.put("0000", "0000");
                        // The payload is everything after the six header bytes; for example, a
                        // 20-byte reply yields 14 bytes. If the payload cannot be parsed as TLV or
                        // mapped to tags, the code falls back to 0001; otherwise the tags are
                        // added beside 0000.
                        int len = responseBytes.length - 6;
                        byte[] encryptedPinBlock = new byte[len];
                        System.arraycopy(responseBytes, 6, encryptedPinBlock, 0, len);
                        ArrayList<TlvEntry> tlvList = AppLog.parseTlv(encryptedPinBlock);
                        if (tlvList == null) {
                            pinBlockResponse.put("0000", "0001");
                        } else {
                            Map<String, String> tlvResponse = AppLog.toTagMap(tlvList);
                            if (tlvResponse == null) {
                                pinBlockResponse.put("0000", "0001");
                            } else {
                                pinBlockResponse.putAll(tlvResponse);
                            }
                        }
                    } else if ((status1 == '0') && (status2 == '7')) {
                        // Status 07 gives 0002, 08 gives 0006, and any other status gives 0001.
                        pinBlockResponse.put("0000", "0002");
                    } else if ((status1 == '0') && (status2 == '8')) {
                        pinBlockResponse.put("0000", "0006");
                    } else {
                        pinBlockResponse.put("0000", "0001");
                    }
                } else {
                    pinBlockResponse.put("0000", "0001");
                }
            } else {
                pinBlockResponse.put("0000", "0001");
            }

            // responseMap is assigned before busy is cleared and message 1032 is posted, so the
            // handler finds this map when it runs.
            this.controller.responseMap = pinBlockResponse;
            this.controller.busy = false;
            this.controller.handler.sendEmptyMessage(1032);
        } else {
            AppLog.log("CAFSwipeController", "startCSwiper... mBlueManager is null");
        }
    }
}
