package com.newland.mpos.payswiff.mtype;

import java.io.IOException;

/**
 * The link to the device is gone.
 */
public class DeviceOutofLineException extends IOException {

	public DeviceOutofLineException(String message) {
		super(message);
	}
}
