package com.dormetix.sdk.reward;

import android.app.Activity;

import com.dormetix.sdk.reward.internal.RewardUtils;
import com.dormetix.sdk.reward.internal.RewardedVideoManager;

/**
 * The {@link HolaMobileAds} provides general Hola ad APIs.
 * 
 * Usage: show a rewarded video ad
 * 
 * <pre>
 * HolaRewardedVideoAd ad = HolaMobileAds.getRewardedVideoAdInstance(activity);
 * ad.setRewardedVideoAdListener(new HolaRewardedVideoAdListener() {
 * 
 *     &#064;Override
 *     public void onRewarded(HolaRewardItem rewardItem) {
 *         Toast.makeText(activity, "onRewarded! amount=" + rewardItem.getAmount(), Toast.LENGTH_SHORT).show();
 *     }
 * 
 *     &#064;Override
 *     public void onRewardedVideoStarted() {
 *         Toast.makeText(activity, "ad started.", Toast.LENGTH_SHORT).show();
 *     }
 * 
 *     &#064;Override
 *     public void onRewardedVideoAdLoaded() {
 *         Toast.makeText(activity, "ad is ready.", Toast.LENGTH_SHORT).show();
 *     }
 * 
 *     &#064;Override
 *     public void onRewardedVideoAdFailedToLoad(int errorCode) {
 *     }
 * 
 *     &#064;Override
 *     public void onRewardedVideoAdClosed() {
 *         Toast.makeText(activity, "ad is closed.", Toast.LENGTH_SHORT).show();
 *     }
 * 
 *     &#064;Override
 *     public void onRewardedVideoAdLeftApplication() {
 *         Toast.makeText(activity, "ad is clicked.", Toast.LENGTH_SHORT).show();
 *     }
 * 
 *     &#064;Override
 *     public void onRewardedVideoAdOpened() {
 *         Toast.makeText(activity, "ad is opened.", Toast.LENGTH_SHORT).show();
 *     }
 * });
 * 
 * if (ad.isLoaded()) {
 *     ad.show();
 * } else {
 *     Toast.makeText(activity, "ad is not loaded, please try later.", Toast.LENGTH_SHORT).show();
 * 
 *     ad.loadAd();
 * }
 * </pre>
 * 
 */
public final class HolaMobileAds {

    /**
     * Gets a {@link HolaRewardedVideoAd} associated with this {@code Activity}.
     * 
     * @param activity
     * @return an instance of {@link HolaRewardedVideoAd}
     */
    public static HolaRewardedVideoAd getRewardedVideoAdInstance(Activity activity) {
        // Every call returns the same process-wide ad object. The first non-null activity creates
        // it and later activities are ignored, so a listener set from one screen replaces the one
        // set from another.
        return RewardedVideoManager.getInstance(activity);
    }

    public static String getErrorReason(int errorCode) {
        // Codes 0 to 3 map to fixed text. Any other value, including the SDK's own 5001 and 5003,
        // yields an "Unexpected error code" message.
        return RewardedVideoManager.getErrorReason(errorCode);
    }

    /**
     * open log
     */
    public static void openDebug() {
        // Switches on debug logging for the whole SDK, the same as openLog on an ad instance;
        // nothing here switches it back off.
        RewardUtils.setDebug(true);
    }
}
