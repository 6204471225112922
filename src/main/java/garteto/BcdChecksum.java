package garteto;

/**
 * 计算BcdChecksum
 * 
 */
public final class BcdChecksum {

	/**
	 * 转换成为BCD.
	 * 
	 * @param v
	 *            数值，从 0 至 99 的范围
	 * @return BCD格式
	 */
	public static byte toBcd(final int v) {
		final int h = v / 10;
		return (byte) (((h << 4) + (v - h * 10)) & 0xff);
	}

	/**
	 * xorChecksum，是数据包检验的一种方式.
	 * 
	 * @param b
	 *            数据
	 * @param count
	 *            计数
	 * @return 校验值
	 */
	public static byte xorChecksum(final byte[] b, final int count) {
		byte ret = 0x00;
		for (int i = 0; i < count; ++i) {
			ret ^= b[i];
		}
		return ret;
	}
}
