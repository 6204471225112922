package com.newland.mtypex.protocol;

import com.newland.mtype.util.ISOUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Encodes one annotated field's value into its bytes and back. The nested classes are the codecs of the
 * annotation engine ({@link Packer}); the codec classes the commands name extend them.
 */
public abstract class FieldCodec {

	/**
	 * @param value  the field's value, never null
	 * @param length the field's fixed length, 0 for a variable field
	 */
	public abstract byte[] encode(Object value, int length);

	public abstract Object decode(byte[] data, Class<?> type);

	/** byte[] as it is */
	public static class Bytes extends FieldCodec {
		public byte[] encode(Object value, int length) {
			return (byte[]) value;
		}

		public Object decode(byte[] data, Class<?> type) {
			return data;
		}
	}

	/** one byte */
	public static class OneByte extends FieldCodec {
		public byte[] encode(Object value, int length) {
			return new byte[] { (Byte) value };
		}

		public Object decode(byte[] data, Class<?> type) {
			return data[0];
		}
	}

	/** int, big-endian binary over the field's length */
	public static class Int extends FieldCodec {
		public byte[] encode(Object value, int length) {
			byte[] out = new byte[length > 0 ? length : 1];
			int v = (Integer) value;
			for (int i = out.length - 1; i >= 0; i--, v >>>= 8) {
				out[i] = (byte) v;
			}
			return out;
		}

		public Object decode(byte[] data, Class<?> type) {
			int v = 0;
			for (byte b : data) {
				v = (v << 8) | (b & 0xFF);
			}
			return v;
		}
	}

	/** String as ASCII */
	public static class Ascii extends FieldCodec {
		public byte[] encode(Object value, int length) {
			return ((String) value).getBytes(StandardCharsets.US_ASCII);
		}

		public Object decode(byte[] data, Class<?> type) {
			return new String(data, StandardCharsets.US_ASCII);
		}
	}

	/** String of hex digits as the bytes they spell */
	public static class Hex extends FieldCodec {
		public byte[] encode(Object value, int length) {
			return ISOUtils.hex2byte((String) value);
		}

		public Object decode(byte[] data, Class<?> type) {
			return ISOUtils.hexString(data);
		}
	}

	/** int as ASCII decimal digits ("00") */
	public static class AsciiInt extends FieldCodec {
		public byte[] encode(Object value, int length) {
			return ISOUtils.padleft(value.toString(), length, '0').getBytes(StandardCharsets.US_ASCII);
		}

		public Object decode(byte[] data, Class<?> type) {
			return Integer.parseInt(new String(data, StandardCharsets.US_ASCII).trim());
		}
	}

	/** enum constant i &lt;-&gt; codes[i] */
	public static class EnumMapping extends FieldCodec {
		private final Class<?> enumType;
		private final byte[][] codes;

		public EnumMapping(Class<?> enumType, byte[][] codes) {
			this.enumType = enumType;
			this.codes = codes;
		}

		public byte[] encode(Object value, int length) {
			return codes[((Enum<?>) value).ordinal()];
		}

		public Object decode(byte[] data, Class<?> type) {
			for (int i = 0; i < codes.length; i++) {
				if (Arrays.equals(codes[i], data)) {
					return enumType.getEnumConstants()[i];
				}
			}
			throw new IllegalArgumentException("no " + enumType.getSimpleName() + " has the code " + ISOUtils.hexString(data));
		}
	}
}
