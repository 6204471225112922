/*
 * Static helpers that convert between bytes, hex text and two-byte BCD length prefixes, read
 * BER-style tag and length headers, and copy or compare byte ranges. Most helpers catch their own
 * exceptions and return a clamped, empty or zero-filled result instead of throwing, so callers
 * receive partial data rather than an error. Text is encoded with the shared static charsetName in
 * encodeText, padLeft and packLv, and decoded as GBK in decodeText. Length-prefixed packing writes
 * the length as four decimal digits in two bytes, which unpackWithLength reads back.
 */
package garteto;

import android.media.SoundPool;
import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
*字节转换工具类
*
*/
public final class ByteUtils {

    /**字节转化成无符号int值
    */
    public static int toUnsigned(byte val) {
        // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255; for example (byte)0xC8
        // is -56 and becomes 200.
        int value = val;
        if (value < 0) {
            value += 256;
        }
        return value;
    }

    public static void sleepMs(long ms) {
        try {
            // An interruption ends the sleep early, and the exception is only printed, so the
            // caller carries on as if the full time had passed.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the length as four decimal digits, two per byte: 25 becomes "0025", which becomes
     * {0x00, 0x25}. unpackWithLength reads this form back.
     */
    private static byte[] bcdLength(int length) {
        String len = String.valueOf(length);
        if (len.length() < 4) {
            len = String.format("%04d", new Object[]{length});
        }
        return hexStringToBytes(len, 4, 1);
    }

    /**hex字符串转化成字节数组
    */
    public static byte[] hexToBytes(String s) {
        // An odd-length string gets a trailing '0' nibble, so "ABC" gives {0xAB, 0xC0}.
        return hexStringToBytes(s, s.length(), 0);
    }

    /**hex字符串按偏移位转化成字节数组
    *
    * @param s hex字符串
    * @param start 起始位置
    * @param len 字符个数
    */
    public static byte[] hexSliceToBytes(String s, int start, int len) {
        // If the slice is out of range, safeSubstring returns "", and the result is (len+1)/2 zero
        // bytes.
        String value = safeSubstring(s, start, start + len);
        return hexStringToBytes(value, len, 0);
    }

    public static byte[] subBytes(byte[] buf, int pos, int len) {
        // The result always has exactly len bytes, and any positions past the end of buf stay zero
        // because copyRange clamps the count.
        byte[] data = new byte[len];
        copyRange(data, 0, buf, pos, len);
        return data;
    }

    /**字节数组截取并复制，长度超出时截断
    *
    * @param dst 目标数组
    * @param dstPos 目标起始位置
    * @param src 源数组
    * @param pos 源起始位置
    * @param len 长度
    * @return 实际复制的长度
    */
    public static int copyRange(byte[] dst, int dstPos, byte[] src, int pos, int len) {
        // The count is clamped to the room left in both arrays. For example, with len 10, dst
        // length 8 and dstPos 2, and src length 20 and pos 0, six bytes are copied and 6 is
        // returned. Exceptions such as a negative position are only printed, and the clamped count
        // is still returned.
        int index = len;
        try {
            if (index > dst.length - dstPos) {
                index = dst.length - dstPos;
            }
            if (index > src.length - pos) {
                index = src.length - pos;
            }
            int i = 0;
            while (i < index) {
                dst[i + dstPos] = src[pos + i];
                i += 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    public static int compareBytes(byte[] src, byte[] dst, int len) {
        return compareUpTo(src, dst, len);
    }

    public static int readTagHeader(Buffer field, byte[] buf, int pos) {
        int len = 1;
        // When the low five bits of the first byte are all set, the tag has a second byte: 0x9F
        // 0x26 reads as two bytes, while 0x95 reads as one. Only one- or two-byte tags are read.
        if ((buf[pos] & 31) == 31) {
            len = 2;
        }
        field.tagLength = len;
        copyRange(field.tag, 0, buf, pos, field.tagLength);
        return field.tagLength;
    }

    public static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        } else {
            // The len argument counts hex characters, two per byte.
            return bytesToHex(buf, buf.length * 2);
        }
    }

    public static String bytesToHex(byte[] buf, int len) {
        String s = "";
        // Reads (len+1)/2 bytes and then trims the text back to len characters, so len 3 over
        // {0xAB, 0xCD} gives "ABC".
        int hlen = (len + 1) / 2;
        int index = 0;
        while (index < hlen) {
            String sh = Integer.toHexString(buf[index] & 255).toUpperCase();
            if (sh.length() == 1) {
                s = s + "0";
            }
            s = s + sh;
            index += 1;
        }
        return safeSubstring(s, 0, len);
    }

    private static String decodeString(byte[] buf, int len, String charset) {
        String str = "";
        // A len of zero or less, or an unsupported charset, yields "". Otherwise only the first
        // len bytes are decoded.
        if (len <= 0) {
            str = "";
        } else {
            byte[] retn = subBytes(buf, 0, len);
            try {
                str = new String(retn, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    public static String decodeText(byte[] buf, int len) {
        return decodeString(buf, len, "GBK");
    }

    public static void logHex(String tag, String prefix, byte[] bytes, int len) {
        String str = prefix + " ";
        int index = 0;
        while (index < len) {
            int val = bytes[index];
            if (val < 0) {
                val += 256;
            }
            String sh = Integer.toHexString(val).toUpperCase();
            // Values below 16 get a leading zero so that every byte prints as two digits.
            if (val < 16) {
                sh = "0" + sh;
            }
            str = str + sh;
            index += 1;
        }
        if (str != null) {
            Log.i(tag, str);
        }
    }

    /**读取TLV的长度字段并取出对应的值，返回长度字段所占字节数
    */
    public static int readTlvField(Buffer buf, byte[] bytes, int pos) {
        // Reads BER-style lengths. A first byte below 0x80 is the length itself; 0x81, 0x82 and
        // 0x83 mean that one, two or three following bytes hold the length, big-endian. The method
        // returns how many length bytes it consumed, and the caller adds that to its offset. A
        // first byte of 0, or any other long form, returns 0 without setting data.
        int len = 1;
        if (bytes[pos] == 0) {
            return 0;
        } else if (128 > toUnsigned(bytes[pos])) {
            buf.dataLength = bytes[pos];
        } else if (129 == toUnsigned(bytes[pos])) {
            // For example, 0x81 0xC8 gives length 200, the value starts at pos+2, and the method
            // returns 2.
            buf.dataLength = toUnsigned(bytes[pos + 1]);
            len = 2;
        } else if (130 == toUnsigned(bytes[pos])) {
            buf.dataLength = (toUnsigned(bytes[pos + 1]) << 8) + toUnsigned(bytes[pos + 2]);
            len = 3;
        } else if (131 != toUnsigned(bytes[pos])) {
            return 0;
        } else {
            buf.dataLength = (toUnsigned(bytes[pos + 1]) << 16) + (toUnsigned(bytes[pos + 2]) << 8) + toUnsigned(bytes[pos + 3]);
            buf.setData(bytes, pos + 4, buf.dataLength);
            len = 4;
            return len;
        }
        buf.setData(bytes, pos + len, buf.dataLength);
        return len;
    }

    /**安全截取
    */
    private static String safeSubstring(String source, int beginIndex, int endIndex) {
        // A negative endIndex means the substring runs to the end of the string; any out-of-range
        // index yields "".
        String target = "";
        try {
            if (endIndex < 0) {
                target = source.substring(beginIndex);
            } else {
                target = source.substring(beginIndex, endIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return target;
    }

    /**左侧填充至12字节
    *
    * @param source 原字符串
    * @param pad 填充字符串
    */
    public static String padLeft(String source, String pad) {
        // Counts the length in bytes using charsetName and prepends pad until the count reaches at
        // least 12, so a multi-byte pad can overshoot. For example, "150" with "0" becomes
        // "000000000150". encodeText returns null for an empty string, so source and pad must both
        // be non-empty.
        int count = encodeText(source).length;
        int padLen = encodeText(pad).length;
        String strFill = source;
        while (count < 12) {
            strFill = pad + strFill;
            count += padLen;
        }
        return strFill;
    }

    private static int compareUpTo(byte[] bytes1, byte[] bytes2, int len) {
        int index = 0;
        while (index < len) {
            try {
                // Bytes are compared as signed values, so 0x80 sorts below 0x7F. An exception,
                // such as running past a shorter array, stops the loop and returns 0.
                if (bytes1[index] > bytes2[index]) {
                    return 1;
                }
                if (bytes1[index] >= bytes2[index]) {
                    index += 1;
                } else {
                    return -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return 0;
    }

    /**hex字符串转换成字节数组，长度为奇数时补0
    *
    * @param s hex字符串
    * @param len 字符个数
    * @param leftMode 1：左侧补0；其他：右侧补0
    */
    private static byte[] hexStringToBytes(String s, int len, int leftMode) {
        String str = s;
        // Odd lengths are padded so that every byte gets two digits. leftMode 1 prepends the "0"
        // (as used for BCD lengths); any other mode appends it.
        if (len % 2 == 1) {
            if (leftMode == 1) {
                str = "0" + s;
            } else {
                str = s + "0";
            }
        }
        int buflen = len + 1;
        // The array size works out to (len+1)/2 bytes. A digit pair that fails to parse, or that
        // falls past the end of the array, is only logged and leaves no byte written.
        byte[] source = new byte[(buflen / 2) * 2 / 2];
        int index = 0;
        while (index < str.length()) {
            try {
                source[index / 2] = (byte) Integer.decode("0x" + safeSubstring(str, index, index + 2)).intValue();
            } catch (Exception e) {
                Log.v("error", "asc2hex error");
            }
            index += 2;
        }
        return source;
    }

    private static byte[] encodeText(String text) {
        // Returns null for an empty string; otherwise encodes with the shared charsetName.
        byte[] textBytes = null;
        if (text.length() > 0) {
            try {
                textBytes = text.getBytes(charsetName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return textBytes;
    }

    /**复制字节数组
    *
    * @param bytes 目标数组
    * @param buf 源数组
    * @param len 长度
    * @return 实际复制的长度
    */
    public static int copyBytes(byte[] bytes, byte[] buf, int len) {
        return copyRange(bytes, 0, buf, 0, len);
    }

    public static byte[] packWithLength(byte[] buf, int len) {
        // The output is len+2 bytes: a two-byte BCD length followed by the body. For len 3 this is
        // {0x00, 0x03, b0, b1, b2}. A null buf leaves the body as zeros.
        byte[] total = new byte[len + 2];
        copyBytes(total, bcdLength(len), 2);
        if (buf != null) {
            copyRange(total, 2, buf, 0, len);
        }
        return total;
    }

    public static byte[] unpackWithLength(byte[] buf, int pos) {
        byte[] def = new byte[0];
        if (buf == null) {
            return def;
        }
        if (buf.length < pos + 2) {
            return def;
        }
        // The two bytes are printed as hex and then parsed as decimal, so BCD 0x01 0x20 gives 120.
        // A nibble above 9 makes parsing fail and returns the empty array. If fewer than len bytes
        // follow, the tail of the result stays zero.
        String hex = String.format("%02x%02x", new Object[]{buf[pos], buf[pos + 1]});
        try {
            int len = Integer.parseInt(hex);
            byte[] result = new byte[len];
            copyRange(result, 0, buf, pos + 2, len);
            return result;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static byte[] packLv(String value) {
        byte[] total;
        // The text is encoded with charsetName before prefixing, so the length counts bytes rather
        // than characters. An empty string yields just {0x00, 0x00}.
        byte[] buf = encodeText(value);
        if (buf != null) {
            total = new byte[buf.length + 2];
            copyBytes(total, bcdLength(buf.length), 2);
            copyRange(total, 2, buf, 0, buf.length);
        } else {
            total = new byte[2];
            copyBytes(total, bcdLength(0), 2);
        }
        return total;
    }

    /**
     * Used by encodeText, and therefore by padLeft and packLv. It is public and static, so
     * changing it affects every caller, while decodeText always uses GBK.
     */
    public static String charsetName = "GBK";
    private static int soundLoadedId = 0;
    private static int soundPlayId = 0;
    private static SoundPool soundPool = null;
    private static String sdkTag = "pub.misc";

}
