package com.bravivio.androidsdk.floatballwidget.serviceagency;

/**
 * The enum Service config.
 */
public enum ServiceConfig {
    /**
     * The only constant; its className is a fixed string held as given.
     */
    CONFIG("com.package.classname");

    /**
     * The Class name.
     */
    public final String className;

    ServiceConfig(String className) {
        this.className = className;
    }
}
