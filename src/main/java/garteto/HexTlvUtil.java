/*
 * Converts between bytes and hex strings and builds a BER-style TLV byte array from a map of hex
 * tag strings to hex value strings.
 */
package garteto;

import android.util.Log;

import java.util.Map;

/**
 * HexTLV功能.
 * 
 */
public final class HexTlvUtil {

	/**
	 * 将byte转换为hex string.
	 */
	public static String toHex(byte[] buf) {
		// Each byte is split into high and low nibbles that index the digit table; the lower-case
		// result is upper-cased at the end.
		char[] digits = "0123456789abcdef".toCharArray();
		byte[] newBuf = new byte[buf.length * 2];
		for (int i = 0; i < buf.length; i++) {
			newBuf[2 * i] = (byte) ((buf[i] >> 4) & 0xf);
			newBuf[2 * i + 1] = (byte) (buf[i] & 0xf);
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < newBuf.length; i++) {
			sb.append(digits[newBuf[i]]);
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * 将hex string 转换为byte.
	 */
	private static byte[] fromHex(String buf) {
		String s = buf.toUpperCase();
		// Two characters make one byte, so a trailing odd character is ignored.
		byte[] tbuf = new byte[s.length() / 2];
		char[] ds = s.toCharArray();
		for (int i = 0; i < tbuf.length; i++) {
			tbuf[i] = (byte) "0123456789ABCDEF".indexOf(ds[2 * i]);
			tbuf[i] = (byte) (((tbuf[i] << 4) & 0xf0) | (byte) "0123456789ABCDEF"
					.indexOf(ds[2 * i + 1]));
		}
		return tbuf;
	}

	/**
	 * 按照tlv格式编码.
	 */
	public static byte[] encodeTlv(Map<String, String> data) {
		// The first pass sizes the output in hex characters, counting two per byte, then halves
		// the total for the array.
		int len = 0;
		for (Map.Entry<String, String> entry : data.entrySet()) {
			// tag
			len += entry.getKey().length();
			if (entry.getValue() != null) {
				int valuelen = entry.getValue().length() / 2;
				// The sizing mirrors the length-byte rules of the second pass: 2 chars for one
				// byte, 4 for 0x81 plus one byte, 6 for 0x82 plus two bytes.
				if ((valuelen < 0x7f) && (valuelen > 0)) {
					len += 2;
				} else if (valuelen < 0xff) {
					len += 4;
				} else if (valuelen < 0xffff) {
					len += 6;
				} else {
					Log.e("", "长度超出");
				}
				len += entry.getValue().length();
			} else {
				Log.e("", "值为空");
				// 空值仍写入一个长度字节
				len += 2;
			}
		}
		byte[] ret = new byte[len / 2];
		int pos = 0;
		// Both passes iterate the same map, so the output follows that map's iteration order.
		for (Map.Entry<String, String> entry : data.entrySet()) {
			// tag
			byte[] tag = fromHex(entry.getKey());
			System.arraycopy(tag, 0, ret, pos, tag.length);
			pos += tag.length;
			// len
			if (entry.getValue() != null) {
				byte[] value = fromHex(entry.getValue());
				int valuelen = value.length;
				// Lengths 1–126 use one byte. A length of 0 or 127–254 gets 0x81 plus one byte,
				// and 255–65534 gets 0x82 plus two big-endian bytes. For example, value "A1B2" is
				// 2 bytes, so its length byte is 0x02.
				if ((valuelen < 0x7f) && (valuelen > 0)) {
					ret[pos] = (byte) value.length;
				} else if (valuelen < 0xff) {
					ret[pos] = (byte) (0x81);
					pos++;
					ret[pos] = (byte) (value.length);
				} else if (valuelen < 0xffff) {
					ret[pos] = (byte) (0x82);
					pos++;
					ret[pos] = (byte) ((value.length >> 8) & 0xff);
					pos++;
					ret[pos] = (byte) (value.length & 0xff);
				} else {
					Log.e("", "长度超出");
					continue;
				}
				pos++;
				// value
				System.arraycopy(value, 0, ret, pos, value.length);
				pos += value.length;
			} else {
				// A null value is written as its tag followed by one zero length byte and no
				// value.
				ret[pos] = 0;
				pos++;
			}
		}
		return ret;
	}
}
