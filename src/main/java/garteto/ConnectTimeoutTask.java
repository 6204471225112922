/*
 * Watches a BlueSocket connection attempt, polling every 100 ms until it connects, reports an
 * error, or exceeds timeoutMs. Only a timeout is acted on: the socket is marked timed out and its
 * streams and socket are closed and released, and a close failure is marked as an error instead.
 */
package garteto;

import android.os.SystemClock;

import java.io.IOException;

/**
 * 连接超时任务线程
 * 
 */
public final class ConnectTimeoutTask implements Runnable {
	// 蓝牙超时连接的过程操作类
	private BlueSocket socket;
	private long timeoutMs;
	public ConnectTimeoutTask(BlueSocket soc, long to) {
		super();
		socket = soc;
		timeoutMs = to;
	}

	@Override
	public final void run() {
		socket.startWait();
		while (!socket.isConnected()) {
			SystemClock.sleep(100);
			socket.setCurrentTime(System.currentTimeMillis());
			// With timeoutMs 5000, the loop exits at the first 100 ms check after more than 5000
			// ms have elapsed.
			if ((socket.getCurrentTime() - socket.getStartTime()) > timeoutMs
					|| socket.hasError()) {
				AppLog.log("BlueSocket", "break");
				break;
			}
		}
		AppLog.log("BlueSocket", LogHelper.startBuilder("mbConectOk::")
				.append(socket.isConnected()).toString());
		if (socket.hasError()) {
			AppLog.log("BlueSocket", "errortag == true");
		} else if (!socket.isConnected()) {
			try {
				AppLog.log("BlueSocket", "timerOut");
				socket.markTimeout();
				if (socket.getInputStream() != null) {
					socket.getInputStream().close();
				}
				if (socket.getOutputStream() != null) {
					socket.getOutputStream().close();
				}
				if (socket.getSocket() != null) {
					socket.getSocket().close();
				}
				socket.releaseSocket();
			} catch (IOException ex) {
				AppLog.log("BlueSocket", "connect e".concat(String.valueOf(ex)));
				socket.markError();
				socket.closeQuietly();
				socket.resetHandles();
				socket.releaseSocket();
			} finally {
				// The end time is stamped only after a timeout, whether or not closing succeeded.
				socket.setEndTime(System.currentTimeMillis());
			}
		}
	}
}
