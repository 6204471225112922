/*
 * Collects the body of a request as byte parts and serialises it into a frame: header 0x4D 0x46,
 * BCD length, '/', 2-byte command, sequence byte, body, 0x02 and an XOR checksum. The static seq
 * is shared by all frames, so each build advances the number that the receiver expects to see
 * echoed.
 */
package garteto;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 命令帧类.
 * 
 */
public final class RequestFrame {

	private final String TAG = "MessageSend";
	public int command;
	List<byte[]> parts;

	public RequestFrame(final int command) {
		parts = new ArrayList<byte[]>();
		this.command = command;
	}

	private void addBytesLen(final byte[] data, final int len) {
		byte fm[] = ByteUtils.packWithLength(data, len);
		addPart(fm);
	}

	/**
	 * 添加一个字节.
	 * 
	 * @param b
	 *            添加
	 */
	public final void addByte(final byte b) {
		byte[] data = new byte[1];
		data[0] = b;
		addPart(data);
	}

	public final void addAscii(final String str) {
		byte[] data = ByteListUtils.toGbkBytes(str);
		addPart(data);
	}

	/**
	 * Big-endian: 0x1234 is written as 0x12 then 0x34.
	 */
	public final void addShort(final short s) {
		byte[] data = new byte[2];
		data[0] = (byte) (s >> 8 & 0xff);
		data[1] = (byte) (s & 0xff);
		addPart(data);
	}

	/**
	 * 加入一个byte数组.
	 * 
	 * @param b
	 *            添加
	 */
	public final void addBytes(final byte[] b) {
		int len = 0;
		if (b != null) {
			len = b.length;
		}
		addBytesLen(b, len);
	}

	/**
	 * 加入一个字符串.
	 * 
	 * @param str
	 *            字符串
	 */
	public final void addString(final String str) {
		byte[] b = ByteUtils.packLv(str);
		addPart(b);

	}

	/**
	 * Null parts are skipped, so they add nothing to the frame.
	 */
	public final void addPart(final byte[] data) {
		if (data != null) {
			parts.add(data);
		}
	}

	public final void addAmount(final byte[] amount) {
		byte[] h = new byte[6];
		ByteUtils.copyBytes(h, amount, 6);
		parts.add(h);
	}

	/**
	 * -1 means no frame has been built yet. After that, seq cycles through 1–127.
	 */
	public static int seq = -1;

	/**
	 * 构建命令.
	 * 
	 * @param ret
	 *            结构
	 * @return 对象
	 */
	public final int build(final byte[] ret) {
		final byte[] data = ByteListUtils.concatBytes(parts);
		final int len = data.length;
		int pos = 0;
		ret[pos++] = (byte) 0x4D;
		ret[pos++] = (byte) 0x46;
		// The length field counts the body plus 4. For 3 body bytes it is 7, written as BCD 0x00
		// 0x07.
		int size = len + 4;
		ret[pos++] = BcdChecksum.toBcd((size / 100) & 0xff);
		ret[pos++] = BcdChecksum.toBcd((size % 100) & 0xff);
		ret[pos++] = '/';
		ret[pos++] = (byte) ((command / 256) & 0xff);
		ret[pos++] = (byte) ((command % 256) & 0xff);
		// The first build picks a random start in 0–127 and then increments it, and 127 wraps to
		// 1.
		if (seq == -1) {
			seq = new Random().nextInt() & 0x7f;
		}
		if (seq == 127) {
			seq = 1;
		} else {
			seq = seq + 1;
		}
		ret[pos++] = (byte) seq;
		if (data != null) {
			for (int i = 0; i < len; ++i) {
				ret[pos++] = data[i];
			}
		}
		ret[pos++] = (byte) 0x02;
		// 数据校验计算的方法：从长度区开始，一直到数据区的结束符。
		byte[] chkData = new byte[pos - 2];
		int loop = 0;
		for (int i = 2; i < pos; i++, loop++) {
			chkData[loop] = ret[i];
		}
		int lrc = BcdChecksum.xorChecksum(chkData, loop);
		ret[pos++] = (byte) lrc;
		// The result is the body length plus 9, e.g. 12 bytes for a 3-byte body.
		return pos;
	}
}
