/*
 * HolaInterstitialAd.show reports through this whether the ad screen could be started.
 */
package com.dormetix.sdk.interstitial;

public interface HolaAdShowListener {

    void onShowSuccess();

    void onShowFailed();
}
