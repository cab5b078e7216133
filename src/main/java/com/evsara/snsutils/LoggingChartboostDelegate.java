package com.evsara.snsutils;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.ChartboostDelegate;

/**
 * Logs Chartboost's callbacks under the given tag; the activity is the one the session runs on.
 */
public class LoggingChartboostDelegate extends ChartboostDelegate {
    private final String tag;

    public LoggingChartboostDelegate(Activity activity, String tag) {
        this.tag = tag;
    }

    @Override
    public void didCacheInterstitial(String location) {
        Log.i(tag, "didCacheInterstitial " + location);
    }

    @Override
    public void didShowInterstitial(String location) {
        Log.i(tag, "didShowInterstitial " + location);
    }

    @Override
    public void didDismissInterstitial(String location) {
        Log.i(tag, "didDismissInterstitial " + location);
    }
}
