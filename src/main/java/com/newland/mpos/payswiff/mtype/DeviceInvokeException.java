package com.newland.mpos.payswiff.mtype;

/**
 * A device call refused by the device, with the status code it answered.
 */
public class DeviceInvokeException extends com.newland.mtype.DeviceInvokeException {
	private final String code;

	public DeviceInvokeException(String message) {
		this(null, message);
	}

	public DeviceInvokeException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
