/*
 * Request body holding an access token. Both fields are final and set only in the constructor.
 */
package com.bravivio.androidsdk.dataclasses;

import com.bravivio.androidsdk.JGGSDK;

public class KeepOnlineStatusRequest {
    public final String accessToken;
    public final String gameId;

    public KeepOnlineStatusRequest(String accessToken) {
        this.accessToken = accessToken;
        // The game id is copied from the static JGGSDK.gameId at construction, so later changes to
        // that static do not reach an existing request.
        this.gameId = JGGSDK.gameId;
    }

    public String debugString() {
        return "KeepOnlineStatusRequest{" +
                "accessToken=" + accessToken +
                ", gameId='" + gameId + '\'' +
                '}';
    }
}
