/*
 * Each field is set once. SocketFrameChannel passes host and port straight to new Socket, so
 * nothing is checked here.
 */
package com.newland.mpos.payswiff.mtypex.model;

/**
 * Where the device's link is reached.
 */
public class ConnectionParams {
	private final String host;
	private final int port;

	public ConnectionParams(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
