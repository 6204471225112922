package com.newland.mtypex.module.common.emv;

import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Packs a CA public key into EMV TLV (9F06 RID, 9F22 index, DF02 modulus, DF04 exponent, DF05 expiry date)
 * and reads it back; a list is a row of such records, each after its length in BCD.
 */
public class EmvPackager {

	public byte[] pack(CAPublicKey key) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		tlv(out, "9F06", key.getRid());
		tlv(out, "9F22", new byte[] { (byte) key.getIndex() });
		tlv(out, "DF02", key.getModulus());
		tlv(out, "DF04", key.getExponent());
		tlv(out, "DF05", key.getExpirationDate());
		return out.toByteArray();
	}

	/** the key in data, or defaultValue when data is empty */
	public <T> T unpack(byte[] data, Class<T> type, T defaultValue) {
		if (data == null || data.length == 0) {
			return defaultValue;
		}
		Map<String, byte[]> tags = new HashMap<String, byte[]>();
		for (int p = 0; p < data.length;) {
			String tag = ISOUtils.hexString(new byte[] { data[p], data[p + 1] });
			int len = data[p + 2] & 0xFF;
			p += 3;
			if (len == 0x81) {
				len = data[p++] & 0xFF;
			}
			tags.put(tag, copy(data, p, len));
			p += len;
		}
		byte[] index = tags.get("9F22");
		CAPublicKey key = new CAPublicKey(index == null ? 0 : index[0] & 0xFF, tags.get("DF02"), tags.get("DF04"), tags.get("DF05"));
		key.setRid(tags.get("9F06"));
		return type.cast(key);
	}

	/** records, each after its length in lengthBytes bytes of BCD */
	public <T> List<T> unpackList(byte[] data, Class<T> type, int lengthBytes) {
		List<T> list = new ArrayList<T>();
		for (int p = 0; data != null && p < data.length;) {
			int len = ISOUtils.bcdToInt(data, p, lengthBytes * 2, true);
			p += lengthBytes;
			list.add(unpack(copy(data, p, len), type, null));
			p += len;
		}
		return list;
	}

	private static void tlv(ByteArrayOutputStream out, String tag, byte[] value) {
		if (value != null) {
			out.write(ISOUtils.hex2byte(tag), 0, 2);
			if (value.length > 0x7F) {
				out.write(0x81);
			}
			out.write(value.length);
			out.write(value, 0, value.length);
		}
	}

	private static byte[] copy(byte[] data, int from, int len) {
		byte[] b = new byte[len];
		System.arraycopy(data, from, b, 0, len);
		return b;
	}
}
