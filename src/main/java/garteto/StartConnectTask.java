/*
 * A Runnable that stops discovery on the controller's BlueManager, logs the target address, then
 * starts a new thread running ConnectTask with a 20-second timeout in milliseconds.
 */
package garteto;

/* 运行实体，开始连接设备 */
public final class StartConnectTask implements Runnable {
    public final CAFSwipeController controller;
    public final String addStr;
    public final long timeoutSeconds;

    public StartConnectTask(CAFSwipeController cafSwipeController, String addStr) {
        this.controller = cafSwipeController;
        this.addStr = addStr;
        this.timeoutSeconds = 20L;
    }

    @Override
    public void run() {
        BlueManager blueManager = this.controller.blueManager;
        String name = this.addStr;
        // The timeout is converted to milliseconds: 20 × 1000 = 20000.
        long millis = timeoutSeconds * 1000L;
        // Discovery stops before the connect thread is created.
        blueManager.stopDiscovery();
        AppLog.i("BlueManager", new StringBuilder().append("startConnect>>>").append("addStr").append("::").append(name).toString());
        Thread connectTask = new Thread(new ConnectTask(blueManager, name, millis));
        // run() returns at once, and the connection proceeds on its own thread.
        connectTask.start();
    }
}
