// Stand-in for the ad SDK's rewarded ad (no ad service is reached here): a load succeeds, unless a test
// has called failNextLoads (no fill); a show opens, earns the reward and closes; each callback is
// posted to the main looper. An ad shows once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private static final String TAG = "RewardedAd";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private static int loadsToFail;
    private boolean loaded;

    /** A test's own call: the next n loads fail with error code 3 (no fill). */
    public static void failNextLoads(int n) {
        loadsToFail = n;
    }

    /**
     * The context is ignored here, while the ad SDK uses it to load ads.
     */
    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        mainHandler.post(() -> {
            if (loadsToFail > 0) {
                loadsToFail--;
                Log.i(TAG, "no fill " + adUnitId);
                callback.onRewardedAdFailedToLoad(3);
                return;
            }
            loaded = true;
            Log.i(TAG, "loaded " + adUnitId);
            callback.onRewardedAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        loaded = false;
        Log.i(TAG, "show " + adUnitId);
        mainHandler.post(callback::onRewardedAdOpened);
        mainHandler.post(() -> callback.onUserEarnedReward(new RewardItem() {
        }));
        mainHandler.post(callback::onRewardedAdClosed);
    }
}
