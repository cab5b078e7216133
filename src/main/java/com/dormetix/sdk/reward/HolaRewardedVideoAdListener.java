package com.dormetix.sdk.reward;

/**
 * Receives the events of a {@link HolaRewardedVideoAd}.
 */
public interface HolaRewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    /**
     * Called with the reward that the server confirmed.
     */
    void onRewarded(HolaRewardItem rewardItem);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
