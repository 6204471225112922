package garteto;

import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Logging, hex and TLV helpers of the Anfu reader code. */
public final class AppLog {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static byte[] hexToBytes(String hex) {
        return ByteUtils.hexToBytes(hex);
    }

    /** Upper-case hex; "" for null (replies may be missing). */
    public static String bytesToHex(byte[] bytes) {
        return ByteUtils.toHex(bytes);
    }

    public static char[] toHexChars(byte[] bytes) {
        return bytesToHex(bytes).toCharArray();
    }

    /** One byte per char (carries length bytes up to 0xFF). */
    public static byte[] stringToBytes(String s) {
        // Keeps only the low 8 bits of each char, so 0x1FF becomes 0xFF; this is not a charset
        // encoding.
        byte[] out = new byte[s.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) s.charAt(i);
        }
        return out;
    }

    /** Money ("12.50") as the 12-digit amount in minor units ("000000001250"); zeros for none. */
    public static String formatAmount(String money) {
        if (money == null || money.trim().isEmpty()) {
            return "000000000000";
        }
        // 12.50 becomes 1250; longValue drops a third decimal, so "1.239" gives 000000000123. Text
        // that is not a number throws NumberFormatException.
        return String.format("%012d", new BigDecimal(money.trim()).movePointRight(2).longValue());
    }

    /** PAN block digits: the 12 rightmost digits of the card number without its check digit. */
    public static String formatCardNumber(String cardNumber) {
        // "1234567890123456" loses its check digit and keeps "456789012345"; "12345" pads to
        // "000000001234". An empty string throws.
        String digits = "000000000000" + cardNumber.substring(0, cardNumber.length() - 1);
        return digits.substring(digits.length() - 12);
    }

    /** BER-TLV list (1- or 2-byte tags, lengths 1 byte, 81 xx or 82 xx xx); null if the data is cut short. */
    public static ArrayList<TlvEntry> parseTlv(byte[] data) {
        ArrayList<TlvEntry> list = new ArrayList<>();
        int pos = 0;
        while (pos < data.length) {
            TlvEntry entry = new TlvEntry();
            entry.typeHigh = (char) (data[pos] & 0xFF);
            entry.tag = data[pos++] & 0xFF;
            // Low five bits all set marks a two-byte tag, e.g. 9F 26 gives 0x9F26.
            if ((entry.tag & 0x1F) == 0x1F && pos < data.length) {
                entry.typeLow = (char) (data[pos] & 0xFF);
                entry.tag = entry.tag << 8 | data[pos++] & 0xFF;
            }
            // Reaching the end with no length byte means the data was cut short.
            if (pos >= data.length) {
                return null;
            }
            int len = data[pos++] & 0xFF;
            // Long form: the next 1 or 2 bytes hold the length, e.g. 82 01 00 gives 256.
            if (len == 0x81 || len == 0x82) {
                int n = len - 0x80;
                len = 0;
                for (int i = 0; i < n && pos < data.length; i++) {
                    len = len << 8 | data[pos++] & 0xFF;
                }
            }
            // A value running past the end returns null, never a partial list.
            if (pos + len > data.length) {
                return null;
            }
            // valueLength counts bytes, while value holds twice as many hex chars.
            entry.valueLength = len;
            entry.value = bytesToHex(ByteUtils.subBytes(data, pos, len));
            pos += len;
            list.add(entry);
        }
        return list;
    }

    public static Map<String, String> parseTlv(String hex) {
        // Null when the bytes are cut short, because toTagMap passes null through.
        return toTagMap(parseTlv(hexToBytes(hex)));
    }

    /** Tag hex (upper case, "5A", "9F26") to value hex; null for a null list. */
    public static Map<String, String> toTagMap(List<TlvEntry> entries) {
        if (entries == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (TlvEntry entry : entries) {
            // A repeated tag keeps only its last value.
            map.put(String.format(entry.tag > 0xFF ? "%04X" : "%02X", entry.tag), entry.value);
        }
        return map;
    }

    /** The last byte is the XOR of all the bytes before it. */
    public static boolean verifyLrc(String hex) {
        byte[] bytes = hexToBytes(hex);
        // For 01 02 03 00, 01^02^03 = 00, so it passes; fewer than two bytes always fails.
        return bytes.length >= 2 && BcdChecksum.xorChecksum(bytes, bytes.length - 1) == bytes[bytes.length - 1];
    }

    public static boolean containsAddress(String address, List<DeviceInfo> devices) {
        for (DeviceInfo device : devices) {
            // address may be null, since equalsIgnoreCase(null) is false; a null device address
            // would throw.
            if (device.address.equalsIgnoreCase(address)) {
                return true;
            }
        }
        return false;
    }

    /** True with no filter, or when the name contains one of the filter's names. */
    public static boolean matchesNameFilter(String name, List<String> filter) {
        // A null filter passes every name, while an empty list passes none.
        if (filter == null) {
            return true;
        }
        for (String part : filter) {
            // A null name matches no entry.
            if (name != null && name.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
