// Stand-in for the Chartboost SDK (not served here): the callbacks the stand-in makes.
package com.chartboost.sdk;

public abstract class ChartboostDelegate {
    public void didCacheInterstitial(String location) {
    }

    public void didShowInterstitial(String location) {
    }

    public void didDismissInterstitial(String location) {
    }
}
