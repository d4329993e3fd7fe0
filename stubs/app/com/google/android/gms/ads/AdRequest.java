// Stand-in for the ad SDK's request (no ad service is reached here).
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            // This builder takes no options, unlike the ad SDK's builder.
            return new AdRequest();
        }
    }
}
