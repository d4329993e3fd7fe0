/*
 * Answer to a version check: whether an update is required, and the url to get it from.
 */
package com.bravivio.androidsdk.dataclasses;

public class VersionCheckResult {
    public boolean requireUpdate;
    public String updateUrl;

    public String debugString() {
        return "VersionCheckResult{" +
                "requireUpdate=" + requireUpdate +
                ", updateUrl='" + updateUrl + '\'' +
                '}';
    }
}
