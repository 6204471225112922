/*
 * Passes the code, the message and the optional cause straight to the base DeviceRTException,
 * which keeps the code for getCode.
 */
package com.newland.mpos.payswiff.mtype;

public class DeviceRTException extends com.newland.mtype.DeviceRTException {

	public DeviceRTException(int code, String message) {
		super(code, message);
	}

	public DeviceRTException(int code, String message, Throwable cause) {
		super(code, message, cause);
	}
}
