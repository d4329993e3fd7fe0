package com.bravivio.androidsdk.floatballwidget.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file for the float ball and menu state.
 */
public class SPUtils {
    private static final String FILE_NAME = "JGG_SDK_FLOAT_BALL";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores Boolean, Integer, Long, Float and String with their own type; anything else as its
     * toString().
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPref(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * Reads the value with the type of defaultValue, e.g. (boolean) get(context, key, false).
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences pref = getPref(context);
        if (defaultValue instanceof Boolean) {
            return pref.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return pref.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return pref.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return pref.getFloat(key, (Float) defaultValue);
        }
        return pref.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void clear(Context context) {
        getPref(context).edit().clear().apply();
    }
}
