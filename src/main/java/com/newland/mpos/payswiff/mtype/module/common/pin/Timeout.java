package com.newland.mpos.payswiff.mtype.module.common.pin;

/**
 * How long the device waits, in seconds.
 */
public class Timeout {
	private final int seconds;

	public Timeout(int seconds) {
		this.seconds = seconds;
	}

	public int getSeconds() {
		return seconds;
	}
}
