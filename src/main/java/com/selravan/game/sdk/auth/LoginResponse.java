package com.selravan.game.sdk.auth;

/**
 * Result of a login: the user and the auto login token to use for the next login.
 */
public class LoginResponse {

    private final String userId;
    private final String nickname;
    /**
     * parseResult saves this token, and the next auto login uses it.
     */
    private final String autoLoginToken;

    public LoginResponse(String userId, String nickname, String autoLoginToken) {
        this.userId = userId;
        this.nickname = nickname;
        this.autoLoginToken = autoLoginToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAutoLoginToken() {
        return autoLoginToken;
    }

    /**
     * Makes this user the logged in one and keeps the user and the token for the next launch.
     */
    public void parseResult() {
        // Memory and preferences are written before this returns, so the user reads as logged in
        // right after.
        SelravanUserInfo.setUserInfo(userId, nickname, autoLoginToken);
    }
}
