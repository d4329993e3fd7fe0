/*
 * Version-check request. gameId, attributionId and versionCode are all taken from JGGSDK in the
 * constructor and are final afterwards.
 */
package com.bravivio.androidsdk.dataclasses;

import android.content.Context;

import com.bravivio.androidsdk.JGGSDK;

public class VersionCheckRequest {
    public final String versionCode;
    public final String gameId;
    public final String attributionId;
    public VersionCheckRequest(Context context) {
        this.gameId = JGGSDK.gameId;
        // The version code comes from JGGSDK.getVersionCode() and is stored as a String.
        this.versionCode = JGGSDK.getVersionCode();
        this.attributionId = JGGSDK.attributionId;
    }

    public String debugString() {
        return "VersionCheckRequest{" +
                "versionCode=" + versionCode +
                ", gameId='" + gameId + '\'' +
                '}';
    }
}
