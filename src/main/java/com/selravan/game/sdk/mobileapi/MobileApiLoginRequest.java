/*
 * Builds the v1/login POST body from the app id and the constructor's token, sent as
 * auto_login_token. MobileApiResponse.send signs it and parses the answer into
 * MobileApiLoginResponse, blocking the calling thread.
 */
package com.selravan.game.sdk.mobileapi;

import com.google.gson.JsonObject;
import com.selravan.game.sdk.SelravanSdk;

import java.io.IOException;

/**
 * POST v1/login: logs the user in with a (single use) login token.
 */
public class MobileApiLoginRequest {

    private final String loginToken;

    public MobileApiLoginRequest(String loginToken) {
        this.loginToken = loginToken;
    }

    public MobileApiLoginResponse execute() throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("app_id", SelravanSdk.getAppId());
        body.addProperty("auto_login_token", loginToken);
        return MobileApiResponse.send("v1/login", body, MobileApiLoginResponse.class);
    }
}
