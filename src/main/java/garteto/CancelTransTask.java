/*
 * Sends one cancel frame to the card reader over whichever link is active and only logs the
 * outcome. runTask advances the manager's sequence, builds a frame with command bytes 0x1D/0x08
 * and a single 00 payload byte, and stores it as the manager's lastFrame. It then writes the frame
 * through the classic socket or the BLE service, depending on bleMode. sendCount ends as the
 * number of bytes written on the classic path, stays 1 when a BLE reply is longer than one byte,
 * or becomes 0 on failure; it is only logged.
 */
package garteto;

/** 交易取消运行实体，只发送取消指令 */
public final class CancelTransTask implements Runnable {
    public final SwipeHandler owner;

    public CancelTransTask(SwipeHandler swipeHandler) {
        this.owner = swipeHandler;
    }

    private void runTask() {
        BlueManager blueManager = this.owner.controller.blueManager;
        // Runs before buildFrame reads blueManager.sequence, so the frame carries the value
        // nextSequence leaves.
        blueManager.nextSequence();
        byte[] endBytes = AppLog.hexToBytes("00");
        blueManager.lastFrame = FrameBuilder.buildFrame('\u001d', '\b', blueManager.sequence, endBytes);
        byte[] frame = blueManager.lastFrame;
        if (frame != null) {
            LogHelper.logBytes(frame, LogHelper.startBuilder("sendOrder_onlySend::endBytes::"), "BlueManager");
        } else {
            AppLog.e("BlueManager", "sendBytes is null...");
        }
        StringBuilder builder = LogHelper.startBuilder("connectDevice == null:");
        ClassicConnector connector = blueManager.classicConnector;
        // Starts at 1, which stays the logged result on the BLE path when the reply exceeds one
        // byte.
        int sendCount = 1;
        AppLog.e("BlueManager", builder.append(connector == null).toString());
        if (!blueManager.bleMode) {
            ClassicConnector classicConnector = blueManager.classicConnector;
            // Refreshes the cached flag from the socket so the write decision uses the current
            // link state.
            classicConnector.connected = classicConnector.socket.connected;
            if (classicConnector.connected && frame != null) {
                LogHelper.logBytes(frame, LogHelper.startBuilder("orderStr::"), "ConnectDevice");
                sendCount = classicConnector.socket.send(frame, 30);
                AppLog.i("ConnectDevice", "l::".concat(String.valueOf(sendCount)));
                // 未全部写出时视为发送失败
                if (sendCount != frame.length) {
                    sendCount = 0;
                }
            } else {
                sendCount = 0;
            }
        } else {
            BleDevice bleDevice = blueManager.bleDevice;
            if (frame != null) {
                LogHelper.logBytes(frame, LogHelper.startBuilder("orderStr::"), "BleDevice");
                // A reply of zero or one byte counts as a failed send.
                if (bleDevice.service.sendAndReceive(frame, 30).length <= 1) {
                    sendCount = 0;
                }
            } else {
                sendCount = 0;
            }
        }
        AppLog.i("BlueManager", "cancleTrans_onlySend::sendCount::" + sendCount);
    }

    @Override
    public void run() {
        this.runTask();
    }
}
