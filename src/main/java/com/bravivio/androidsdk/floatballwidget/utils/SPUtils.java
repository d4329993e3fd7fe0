package com.bravivio.androidsdk.floatballwidget.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file for the float ball and menu state (boolean flags).
 */
public class SPUtils {
    private static final String FILE_NAME = "JGG_SDK_FLOAT_BALL";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        // Only booleans are stored, and any other value type fails the cast with
        // ClassCastException.
        getPref(context).edit().putBoolean(key, (Boolean) value).apply();
    }

    /**
     * Reads a flag, e.g. (boolean) get(context, key, false).
     */
    public static Object get(Context context, String key, Object defaultValue) {
        // defaultValue must be a Boolean, and the result is a boxed Boolean.
        return getPref(context).getBoolean(key, (Boolean) defaultValue);
    }

    public static void clear(Context context) {
        // This removes every flag in this file and no other preferences.
        getPref(context).edit().clear().apply();
    }
}
