/*
 * Static key-value access to one private SharedPreferences file. getInstance must run before any
 * other method, since each of them reads or writes through sp. get and put pick the typed accessor
 * from the runtime class of the default or the value. put and putData write with apply, so they do
 * not block the caller.
 */
package com.wellaren.libhaitapangolinutisdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file for the SDK package, opened by the application before anything reads it.
 */
public class SharedPreferencesUtil {
    /**
     * Shared by every method and replaced on each getInstance call, so the last file name opened
     * wins.
     */
    private static SharedPreferences sp;

    public static void getInstance(Context context, String fileName) {
        // Opened through the application context, so the stored reference does not hold on to the
        // caller's activity.
        sp = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Reads the key with the type of its default, which is returned when the key is absent.
     */
    public static Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // Any other default, including a String or null, falls through to getString.
        return sp.getString(key, (String) defaultValue);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, including null, is stored as its String.valueOf text, so null is
            // saved as "null" and reads back only through a String default.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static String getData(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public static void putData(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
