/*
 * Adapts the delivery ad of placement "1" to the interstitial API that the game calls. Each
 * delivery-ad callback is forwarded to a HolaInterstitialAdListener with this wrapper as the ad,
 * and delivery errors are copied into HolaAdError. load, isLoaded and destroy pass straight
 * through, while show also reports its outcome to an optional HolaAdShowListener.
 */
package com.dormetix.sdk.interstitial;

import android.app.Activity;

import com.dormetix.sdk.deliveryad.Ad;
import com.dormetix.sdk.deliveryad.AdError;
import com.dormetix.sdk.deliveryad.AdListener;
import com.dormetix.sdk.deliveryad.HolaDeliveryAd;

/**
 * The house interstitial (HolaDeliveryAd, placement "1") under the name the game uses.
 */
public class HolaInterstitialAd implements HolaAd {
    private final HolaDeliveryAd deliveryAd;
    private HolaAdShowListener showListener;

    /**
     * Private: getHolaInterstitialAd is the only way in, and it makes a new instance on each call.
     */
    private HolaInterstitialAd(Activity activity) {
        deliveryAd = new HolaDeliveryAd(activity, "1");
    }

    public static HolaInterstitialAd getHolaInterstitialAd(Activity activity) {
        return new HolaInterstitialAd(activity);
    }

    public void setListener(final HolaInterstitialAdListener listener) {
        // Replaces any listener set before; the given listener must not be null, since every
        // callback calls it without a check.
        deliveryAd.setListener(new AdListener() {
            @Override
            public void onLoaded(Ad ad) {
                listener.onLoaded(HolaInterstitialAd.this);
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Code and message are copied, so the game sees the same values under its own
                // error type; e.g. NO_FILL arrives as code 1001 with "No fill".
                listener.onError(HolaInterstitialAd.this, new HolaAdError(error.getCode(), error.getMessage()));
            }

            @Override
            public void onDisplayed(Ad ad) {
                listener.onDisplayed(HolaInterstitialAd.this);
            }

            @Override
            public void onClicked(Ad ad) {
                listener.onClicked(HolaInterstitialAd.this);
            }

            @Override
            public void onDismissed(Ad ad) {
                listener.onDismissed(HolaInterstitialAd.this);
            }
        });
    }

    public void setShowListener(HolaAdShowListener showListener) {
        this.showListener = showListener;
    }

    public void load() {
        deliveryAd.load();
    }

    public boolean isLoaded() {
        return deliveryAd.isLoaded();
    }

    /** Tells the show listener whether the ad screen was started. */
    public void show() {
        // The ad is shown whether or not a show listener is set; with none, the outcome is simply
        // dropped.
        boolean shown = deliveryAd.show();
        if (showListener != null) {
            if (shown) {
                showListener.onShowSuccess();
            } else {
                showListener.onShowFailed();
            }
        }
    }

    public void destroy() {
        deliveryAd.destroy();
    }
}
