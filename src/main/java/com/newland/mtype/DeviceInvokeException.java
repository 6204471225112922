package com.newland.mtype;

/**
 * A device call made wrongly, or refused by the device.
 */
public class DeviceInvokeException extends RuntimeException {

	public DeviceInvokeException(String message) {
		super(message);
	}
}
