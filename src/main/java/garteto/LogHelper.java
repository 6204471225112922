/*
 * Static helpers that join strings, start a builder, or log through AppLog; each body is one or
 * two calls.
 */
package garteto;

import java.util.HashMap;

public final class LogHelper {
  public static String concat(String left, String right) {
    return left + right;
  }

  public static StringBuilder startBuilder(String s) {
    return new StringBuilder().append(s);
  }

  public static void logBytes(byte[] bytes, StringBuilder builder, String tag) {
    // The hex text is appended to the caller's builder, so that builder changes and the logged
    // message keeps whatever it already held.
    builder.append(AppLog.bytesToHex(bytes));
    AppLog.log(tag, builder.toString());
  }

  public static HashMap logAndNewMap(String tag, String log) {
    AppLog.log(tag, log);
    return new HashMap();
  }
}
