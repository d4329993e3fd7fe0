package com.selravan.game.sdk.mobileapi;

import com.selravan.game.sdk.SelravanSdk;

import java.io.IOException;

/**
 * GET v1/config?app_id={appId}: maintenance state and version configuration of the app.
 */
public class MobileApiConfigGetRequest {

    /**
     * The app id is appended to the query as is. With a null body, send issues a GET.
     */
    public MobileApiConfigGetResponse execute() throws IOException {
        return MobileApiResponse.send("v1/config?app_id=" + SelravanSdk.getAppId(), null,
                MobileApiConfigGetResponse.class);
    }
}
