package garteto;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Reader link settings. An address is "key=value" pairs split by ';' (mac, leadingnumber, npacklen, nfudu,
 * termtype), or a bare Bluetooth MAC or device name, which stands for "mac=" + it.
 */
final class Config {

    /** Audio link defaults: [0] npacklen, [1] nfudu, [2] termtype, [3] leadingnumber. */
    static int[] defaultParams = {0, 0, 0, 20};

    static String getModelConnectInfo() {
        return Build.MODEL + " leadingnumber=" + defaultParams[3];
    }

    static String resolveAddress(String address) {
        if (address == null) {
            return "";
        }
        return address.contains("=") ? address : "mac=" + address;
    }

    static Map<String, String> parseParams(String data) {
        Map<String, String> params = new HashMap<String, String>();
        for (String part : data.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return params;
    }
}
