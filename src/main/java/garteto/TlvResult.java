/*
 * Holds tag-to-bytes pairs in a map and reads each value in a chosen form: raw bytes, big-endian
 * integer, boolean, default-charset string or hex string. Every typed getter looks the tag up
 * through getBytes and gives null, zero or false when the tag is absent.
 */
package garteto;

import java.util.HashMap;

/**
*TLV标签解析类
*/
public class TlvResult extends BaseResult {

    /**标签Map
    */
    HashMap<Byte, byte[]> tags = new HashMap<Byte, byte[]>();

    /**
     * Folds size bytes starting at pos into an int, most significant first, with each byte read as
     * unsigned; for example, {0x01, 0x02} gives 1*256+2 = 258. More than four bytes overflow, so
     * only the low 32 bits remain.
     */
    static int readBigEndian(byte[] data, int pos, int size) {
        int value = 0;
        if (data != null) {
            int index = 0;
            while (index < size) {
                value = (value * 256) + (data[pos + index] & 255);
                index += 1;
            }
        }
        return value;
    }

    /**读取Int值
    *
    * @param tag 标签
    */
    private int readTagInt(byte tag) {
        int i = 0;
        byte[] data = getBytes(tag);
        if (data != null) {
            i = readBigEndian(data, 0, data.length);
        }
        return i;
    }

    /**获取Int值
    *
    * @param tag 标签
    */
    public final int getInt(CardReadResult.CardTag tag) {
        return readTagInt(tag.tag);
    }

    /**获取byte数组
    *
    * @param tag 标签
    */
    public final byte[] getBytes(byte tag) {
        if (tags.containsKey(tag)) {
            return tags.get(tag);
        } else {
            return null;
        }
    }

    /**获取Boolean值
    *
    * @param tag 标签
    */
    public final boolean getBoolean(CardReadResult.CardTag tag) {
        // Only a decoded value of exactly 1 counts as true; 2 or an absent tag gives false.
        return readTagInt(tag.tag) == 1;
    }

    /**转为String
    *
    * @param tag 标签
    */
    public final String getString(CardReadResult.CardTag tag) {
        if (getBytes(tag.tag) != null) {
            return new String(getBytes(tag.tag));
        } else {
            return null;
        }
    }

    /**获取HexString
    *
    * @param tag 标签
    */
    public final String getHex(CardReadResult.CardTag tag) {
        String str = null;
        byte[] bytes = getBytes(tag.tag);
        if (bytes != null) {
            str = ByteUtils.bytesToHex(bytes, bytes.length * 2);
        }
        return str;
    }
}
