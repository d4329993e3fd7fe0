/*
 * Session data returned by the keep-online call: token, timestamps kept as strings, ids, nickname
 * and quick-sign-up data.
 */
package com.bravivio.androidsdk.dataclasses;

public class KeepOnlineStatusResult {
    public String accessToken;
    public String createdAt;
    public String expireAt;
    public String gameId;
    public String nickname;
    public String userId;
    public boolean isQuickSignUp;
    public QuickSignUpCredentials quickSignUpCredentials;

    public String debugString() {
        return "KeepOnlineStatusResult{" +
                "accessToken='" + accessToken + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", expireAt='" + expireAt + '\'' +
                ", gameId='" + gameId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", userId='" + userId + '\'' +
                ", isQuickSignUp=" + isQuickSignUp +
                ", quickSignUpCredentials=" + quickSignUpCredentials +
                '}';
    }

}
