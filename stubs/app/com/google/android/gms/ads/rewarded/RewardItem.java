// Stand-in for the ad SDK's reward of a rewarded ad.
package com.google.android.gms.ads.rewarded;

/**
 * This stub has no getType or getAmount, unlike the ad SDK's RewardItem.
 */
public interface RewardItem {
}
