/*
 * Callbacks the game gets from HolaInterstitialAd, each naming that wrapper as the ad; errors come
 * as HolaAdError.
 */
package com.dormetix.sdk.interstitial;

public interface HolaInterstitialAdListener {

    void onLoaded(HolaAd ad);

    void onError(HolaAd ad, HolaAdError error);

    void onDisplayed(HolaAd ad);

    void onClicked(HolaAd ad);

    void onDismissed(HolaAd ad);
}
