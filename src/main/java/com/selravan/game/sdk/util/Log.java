package com.selravan.game.sdk.util;

/**
 * Debug logging of the SDK, under the tag "SelravanSdk".
 */
public class Log {

    private static final String TAG = "SelravanSdk";

    /**
     * Goes through android.util.Log, so it needs the Android runtime or a Robolectric shadow.
     */
    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }
}
