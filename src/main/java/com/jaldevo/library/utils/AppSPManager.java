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
     * Reads key from file as type (Integer or String); an absent value reads 0 or "".
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(String file, Class<T> type, String key) {
        SharedPreferences sp = sp(file);
        Object value;
        if (type == Integer.class) {
            value = sp.getInt(key, 0);
        } else {
            value = sp.getString(key, "");
        }
        return (T) value;
    }

    /** Stores value under key in file: an Integer as an int, anything else as its string. */
    public static void saveValue(String file, String key, Object value) {
        SharedPreferences.Editor editor = sp(file).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }
}
