package com.selravan.game.sdk.exception;

/**
 * Thrown when the SDK cannot be initialized (missing or invalid application meta-data).
 */
public class SelravanSdkInitializationException extends RuntimeException {

    /**
     * Unchecked, so it leaves initialization without a throws clause.
     */
    public SelravanSdkInitializationException(String message) {
        super(message);
    }
}
