package com.dormetix.sdk.interstitial;

import com.dormetix.sdk.deliveryad.AdError;

/**
 * The house ad's error under the name the game uses.
 */
public class HolaAdError extends AdError {

    public HolaAdError(int code, String message) {
        super(code, message);
    }
}
