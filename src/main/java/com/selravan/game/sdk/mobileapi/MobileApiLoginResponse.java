package com.selravan.game.sdk.mobileapi;

import com.selravan.game.sdk.auth.LoginResponse;

public class MobileApiLoginResponse extends MobileApiResponse {

    private String userId;
    private String nickname;
    private String autoLoginToken;

    /**
     * @return the logged in user and the next auto login token, or null if the login failed.
     */
    public LoginResponse getLoginResponse() {
        // This checks success, not userId, because an error body may still fill some fields.
        return isSuccess() ? new LoginResponse(userId, nickname, autoLoginToken) : null;
    }
}
