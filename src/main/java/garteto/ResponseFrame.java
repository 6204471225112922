/*
 * Wraps a received frame and reads it field by field through a cursor. length holds a negative
 * CommError code instead of a size when the exchange failed.
 */
package garteto;

/**
 * 接收命令帧.
 * 
 */
public final class ResponseFrame {
	public byte[] data;
	public int length;
	public int pos;

	public ResponseFrame(final byte[] b, final int l) {
		// Reading starts at index 10, after the header, length, marker, command, sequence and
		// 2-byte result code.
		pos = 10;
		data = b;
		length = l;
	}

	public final int getCommand() {
		// 数据区，第1 个字节表示返回值的高字节，第2 个字节表示返回值的低字节。
		if (length > 7) {
			return (data[5] & 0xff) * 256 + (data[6] & 0xff);
		} else {
			return 0;
		}
	}

	public final byte[] readBytes(final int count) {
		final byte[] ret = new byte[count];
		ByteUtils.copyRange(ret, 0, data, pos, count);
		pos += count;
		return ret;
	}

	public final Protocol.ResultCode getCommResult() {
		if (length < 0) {
			return CommManager.toCommResult(length);
		}
		try {
			// The result is two ASCII digits at bytes 8–9, used as an index into ResultCode.
			// Non-digits or an out-of-range index give OTHERERR.
			final String commCode = new String(data, 8, 2);
			final int code = Integer.parseInt(commCode);
			return Protocol.ResultCode.values()[code];
		} catch (Exception ex) {
			return Protocol.ResultCode.OTHERERR;
		}
	}

	public final byte readByte() {
		final byte b = data[pos];
		pos += 1;
		return b;
	}

	public final byte[] readLvBytes() {
		byte[] lv = ByteUtils.unpackWithLength(data, pos);
		// Skips the 2-byte length prefix and then the value.
		pos += 2;
		pos += lv.length;
		return lv;
	}

	public final String readLvString() {
		byte[] b = readLvBytes();
		return ByteUtils.decodeText(b, b.length);
	}
}
