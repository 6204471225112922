/*
 * Returns the text null for a null array, otherwise ISOUtils.hexString's rendering of it.
 */
package com.newland.mpos.payswiff.mtype.util;

public class Dump {

	public static String getHexDump(byte[] data) {
		return data == null ? "null" : ISOUtils.hexString(data);
	}
}
