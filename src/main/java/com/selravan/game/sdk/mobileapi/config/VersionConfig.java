/*
 * Version details from the config answer; the code is 0 and the url null when omitted.
 */
package com.selravan.game.sdk.mobileapi.config;

public class VersionConfig {

    private long latestVersionCode;
    private String updateUrl;

    public long getLatestVersionCode() {
        return latestVersionCode;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }
}
