/*
 * Each call makes a new DeviceLogger named after the class's fully qualified name.
 */
package com.newland.mpos.payswiff.mtype.log;

public class DeviceLoggerFactory {

	public static DeviceLogger getLogger(Class<?> type) {
		return new DeviceLogger(type.getName());
	}
}
