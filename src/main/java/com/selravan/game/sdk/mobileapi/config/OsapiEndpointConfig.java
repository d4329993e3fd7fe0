package com.selravan.game.sdk.mobileapi.config;

import com.selravan.game.sdk.SelravanSdk;

/**
 * OSAPI and web page addresses of the current environment.
 */
public class OsapiEndpointConfig {

    private final String osapiBaseUrl;
    private final String signInPageUrl;

    /**
     * Environment and app id are read once here, so a later change needs a new instance. release
     * maps to the bare host and other environments add "-<environment>".
     */
    public OsapiEndpointConfig() {
        String environment = SelravanSdk.getEnvironment();
        String suffix = "release".equals(environment) ? "" : "-" + environment;
        this.osapiBaseUrl = "https://osapi" + suffix + ".selravan.example/rest/";
        this.signInPageUrl = "https://pages" + suffix + ".selravan.example/signin?app_id=" + SelravanSdk.getAppId();
    }

    public String getOsapiBaseUrl() {
        return osapiBaseUrl;
    }

    public String getSignInPageUrl() {
        return signInPageUrl;
    }
}
