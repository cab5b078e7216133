// Stand-in for the Chartboost SDK (not served here): no ad network is reached. One shared session
// keeps whether an interstitial is cached and whether one is showing, and tells its delegate of
// each change; a back press dismisses a showing interstitial.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
    private static final String LOCATION = "Default";
    private static final Chartboost INSTANCE = new Chartboost();

    private ChartboostDelegate delegate = new ChartboostDelegate() {
    };
    private boolean cached;
    private boolean showing;

    public static Chartboost sharedChartboost() {
        return INSTANCE;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.delegate = delegate;
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        onBackPressed();
        cached = false;
    }

    public void cacheInterstitial() {
        cached = true;
        delegate.didCacheInterstitial(LOCATION);
    }

    public boolean hasCachedInterstitial() {
        return cached;
    }

    public void showInterstitial() {
        if (!cached) {
            cacheInterstitial();
        }
        cached = false;
        showing = true;
        delegate.didShowInterstitial(LOCATION);
    }

    /** true when a showing interstitial took the back press. */
    public boolean onBackPressed() {
        if (!showing) {
            return false;
        }
        showing = false;
        delegate.didDismissInterstitial(LOCATION);
        return true;
    }
}
