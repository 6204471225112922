/*
 * Static conversions between decimal strings, packed BCD, hex text and padded strings. bcdToInt
 * reads back what str2bcd packs when both get the same padLeft flag, and intToBCD feeds padleft's
 * result into str2bcd.
 */
package com.newland.mtype.util;

import com.newland.mtypex.module.common.emv.EmvPackager;

/**
 * BCD, hex and padding helpers of the device protocol.
 */
public class ISOUtils {

	/** decimal digits to packed BCD; an odd count gets a 0 nibble on the left (padLeft) or the right */
	public static byte[] str2bcd(String s, boolean padLeft) {
		int len = s.length();
		byte[] d = new byte[(len + 1) / 2];
		// With an odd count and padLeft, packing starts at nibble 1. For example, "123" gives 0x01
		// 0x23, and without padLeft it gives 0x12 0x30.
		int start = (len & 1) == 1 && padLeft ? 1 : 0;
		for (int i = start; i < len + start; i++) {
			d[i >> 1] |= (s.charAt(i - start) - '0') << ((i & 1) == 1 ? 0 : 4);
		}
		return d;
	}

	/** digits BCD digits from b[offset], as str2bcd packs them */
	public static int bcdToInt(byte[] b, int offset, int digits, boolean padLeft) {
		int v = 0;
		int start = (digits & 1) == 1 && padLeft ? 1 : 0;
		for (int i = start; i < digits + start; i++) {
			// Even positions take the high nibble and odd positions the low one; the & 0x0F drops
			// the sign bits of negative bytes. For example, 0x01 0x23 read as three digits with
			// padLeft gives 123.
			v = v * 10 + ((b[offset + (i >> 1)] >> ((i & 1) == 1 ? 0 : 4)) & 0x0F);
		}
		return v;
	}

	public static byte[] intToBCD(int value, int digits, boolean padLeft) {
		// For example, 5 with digits 4 becomes "0005" and packs as 0x00 0x05. A value with more
		// than digits characters makes padleft throw.
		return str2bcd(padleft(Integer.toString(value), digits, '0'), padLeft);
	}

	public static String padleft(String s, int len, char c) {
		return pad(s, len, c, true);
	}

	public static String padright(String s, int len, char c) {
		return pad(s, len, c, false);
	}

	private static String pad(String s, int len, char c, boolean left) {
		if (s.length() > len) {
			throw new IllegalArgumentException("\"" + s + "\" longer than " + len);
		}
		StringBuilder sb = new StringBuilder(len);
		for (int i = s.length(); i < len; i++) {
			sb.append(c);
		}
		return left ? sb.append(s).toString() : s + sb;
	}

	public static byte[] hex2byte(String s) {
		// An odd last character is ignored, so "ABC" gives the single byte 0xAB.
		byte[] d = new byte[s.length() / 2];
		for (int i = 0; i < d.length; i++) {
			d[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return d;
	}

	public static String hexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(Character.forDigit((x >> 4) & 0x0F, 16)).append(Character.forDigit(x & 0x0F, 16));
		}
		return sb.toString().toUpperCase();
	}

	public static EmvPackager newEmvPackager() {
		return new EmvPackager();
	}
}
