package com.bravivio.androidsdk;

/**
 * Which set of web and API hosts JGGPath uses.
 */
public enum Environment {
    /**
     * JggAPI always initializes the SDK with PRODUCTION.
     */
    SANDBOX,
    DEVELOPMENT,
    PRODUCTION
}
