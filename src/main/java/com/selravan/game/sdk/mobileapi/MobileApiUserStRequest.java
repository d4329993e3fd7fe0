/*
 * POSTs a body holding only the app id to v1/user/st through MobileApiResponse.send, which signs
 * it and blocks until the answer is parsed.
 */
package com.selravan.game.sdk.mobileapi;

import com.google.gson.JsonObject;
import com.selravan.game.sdk.SelravanSdk;

import java.io.IOException;

/**
 * POST v1/user/st: basic security token (st) of the app.
 */
public class MobileApiUserStRequest {

    public MobileApiUserStResponse execute() throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("app_id", SelravanSdk.getAppId());
        return MobileApiResponse.send("v1/user/st", body, MobileApiUserStResponse.class);
    }
}
