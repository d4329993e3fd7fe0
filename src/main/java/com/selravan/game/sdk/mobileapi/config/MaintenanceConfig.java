/*
 * Maintenance title and message from the config answer; each is null when omitted.
 */
package com.selravan.game.sdk.mobileapi.config;

public class MaintenanceConfig {

    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
