package com.dormetix.sdk.interstitial;

/**
 * The ad that a listener's callbacks name.
 */
public interface HolaAd {
}
