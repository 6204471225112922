/*
 * Static helpers shared by the SDK screens: call-site logging, string and date checks, device and
 * version values, the server base URL, and parsing of the server's JSON envelope. parseResponse
 * writes SessionState.lastError for a refused answer, which the callers then turn into an
 * ApiException.
 */
package com.fingpay.microatmsdk.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.fingpay.microatmsdk.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import garteto.SessionState;

public final class Utils {

    private static final String TAG = "MicroAtmSdk";
    /**
     * One Gson instance, reused by parseResponse for every data conversion.
     */
    private static final Gson gson = new Gson();

    private Utils() {
    }

    /** Logs the calling method (the SDK's trail of a call). */
    public static void trace() {
        Log.d(TAG, caller());
    }

    public static void traceError() {
        Log.e(TAG, caller());
    }

    private static String caller() {
        // Index 2 skips caller itself and trace or traceError, so the frame logged is the method
        // that called those. Example: traceError from MicroAtmLoginScreen.fail logs that class,
        // that method and its line.
        StackTraceElement at = new Throwable().getStackTrace()[2];
        return at.getClassName() + "." + at.getMethodName() + ":" + at.getLineNumber();
    }

    public static boolean isNotEmpty(String value) {
        // Whitespace-only counts as empty: "  " gives false, and null gives false.
        return value != null && !value.trim().isEmpty();
    }

    public static String formatDate(Date date, String pattern) {
        // A new SimpleDateFormat per call, with English month and day names whatever the device
        // locale.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    public static String getDeviceMac(Context context) {
        // Any RuntimeException, such as a missing Wi-Fi service, gives "" instead of a crash, and
        // a null MAC also becomes "".
        try {
            String mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo().getMacAddress();
            return mac != null ? mac : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getSdkVersionCode() {
        return "1";
    }

    public static String getSdkVersion() {
        return "1.0";
    }

    /** The micro-ATM server's base URL: setting fingpay_base_url, overridden by the system property fingpay.baseUrl. */
    public static String getBaseUrl(Context context) {
        // A set system property wins over the resource; each request URL is this base plus a path,
        // e.g. base + "login".
        return System.getProperty("fingpay.baseUrl", context.getString(R.string.fingpay_base_url));
    }

    /**
     * The server's answer {"status", "message", "data"}: data as classType when status is true; else null, with
     * the message (or server_issue) in SessionState.lastError.
     */
    public static Object parseResponse(InputStream is, Class classType, Context context) throws Exception {
        JsonObject answer;
        // The reader and the stream are closed once the JSON is read, even when parsing throws.
        try (InputStreamReader in = new InputStreamReader(is, StandardCharsets.UTF_8)) {
            answer = JsonParser.parseReader(in).getAsJsonObject();
        }
        // Success needs status true and a data member; status true without data falls through to
        // the error path.
        if (answer.has("status") && answer.get("status").getAsBoolean() && answer.has("data")) {
            return gson.fromJson(answer.get("data"), classType);
        }
        // A missing, JSON null or blank message leaves server_issue as the error text.
        boolean told = answer.has("message") && !answer.get("message").isJsonNull()
                && isNotEmpty(answer.get("message").getAsString());
        SessionState.lastError = told ? answer.get("message").getAsString() : context.getString(R.string.server_issue);
        return null;
    }
}
