package com.jaldevo.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * Values kept in SharedPreferences files of the app (file = preferences name).
 */
public class AppSPManager {

    private static SharedPreferences sp(String file) {
        return Utils.getApp().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Reads key from file as type (String, Integer, Long, Float or Boolean); an absent value reads
     * "", 0, 0L, 0f or false.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(String file, Class<T> type, String key) {
        SharedPreferences sp = sp(file);
        Object value;
        if (type == Integer.class) {
            value = sp.getInt(key, 0);
        } else if (type == Long.class) {
            value = sp.getLong(key, 0L);
        } else if (type == Float.class) {
            value = sp.getFloat(key, 0f);
        } else if (type == Boolean.class) {
            value = sp.getBoolean(key, false);
        } else {
            value = sp.getString(key, "");
        }
        return (T) value;
    }

    /** Stores value under key in file, as its own type (anything else as its string). */
    public static void saveValue(String file, String key, Object value) {
        SharedPreferences.Editor editor = sp(file).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }
}
