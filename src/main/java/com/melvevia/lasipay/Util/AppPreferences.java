/*
 * Wraps two private SharedPreferences files. The main one holds ordinary string and int settings.
 * The second, non-removal one is read and written only through its own two methods.
 */
package com.melvevia.lasipay.Util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private final SharedPreferences mPreferences;
    private final SharedPreferences mNonRemovalPreferences;

    public AppPreferences(Context context) {
        mPreferences = context.getSharedPreferences("LasipayPref", Context.MODE_PRIVATE);
        mNonRemovalPreferences = context.getSharedPreferences("LasipayNonRemovalPref", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key reads as "" here and as 0 in getInt.
        return mPreferences.getString(key, "");
    }

    public void set(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following read
        // already sees the value.
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void set(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public String getNonRemovalString(String key) {
        return mNonRemovalPreferences.getString(key, "");
    }

    public void setNonRemoval(String key, String value) {
        mNonRemovalPreferences.edit().putString(key, value).apply();
    }
}
