package com.selravan.game.sdk.util;

public class SelravanUtil {

    /**
     * @return true if the string is null or empty.
     */
    public static boolean isEmpty(String value) {
        // Whitespace is not empty: " " returns false.
        return value == null || value.isEmpty();
    }
}
