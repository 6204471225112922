/*
 * Frame channel over TCP. The constructor connects, sets a 200 ms read timeout and assigns both
 * streams before it calls the inherited start(). writeBytes flushes after each write, and
 * implClose closes the socket.
 */
package com.newland.mpos.payswiff.mtypex.transport;

import com.newland.mpos.payswiff.mtype.DeviceOutofLineException;
import com.newland.mpos.payswiff.mtypex.model.ConnectionParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The frame channel over a TCP link to the device (host and port from the ConnectionParams).
 */
public class SocketFrameChannel extends BaseFrameChannel {

	/**
	 * Until setReadTimeout changes it, a read that waits longer than this throws FrameException.
	 */
	private static final int READ_TIMEOUT_MS = 200;

	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;

	public SocketFrameChannel(ConnectionParams params) throws IOException {
		super(params);
		socket = new Socket(params.getHost(), params.getPort());
		socket.setSoTimeout(READ_TIMEOUT_MS);
		in = socket.getInputStream();
		out = socket.getOutputStream();
		start();
	}

	@Override
	protected int readBytes(byte[] buff) throws FrameException, IOException {
		return readBytes(buff, 0, buff.length);
	}

	@Override
	protected int readBytes(byte[] buff, int offset, int len) throws FrameException, IOException {
		// in.read may return fewer bytes than asked, so reading repeats until len bytes are in.
		// For example, len 10 arriving as 4 then 6 bytes takes two passes.
		for (int done = 0; done < len;) {
			int n;
			try {
				n = in.read(buff, offset + done, len - done);
			} catch (SocketTimeoutException e) {
				throw new FrameException("read timeout", e);
			}
			// A return of -1 means the device closed the stream. DeviceOutofLineException is an
			// IOException, so it leaves through the throws clause.
			if (n < 0) {
				throw new DeviceOutofLineException("the device closed the link");
			}
			done += n;
		}
		return len;
	}

	@Override
	public void setReadTimeout(int timeoutMillis) throws IOException {
		socket.setSoTimeout(timeoutMillis);
	}

	@Override
	public void writeBytes(byte[] bytes) throws IOException {
		out.write(bytes);
		out.flush();
	}

	@Override
	protected void implClose() {
		try {
			socket.close();
		} catch (IOException e) {
			// closing anyway
		}
	}
}
