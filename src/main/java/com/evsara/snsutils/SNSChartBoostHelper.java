/*
 * Drives the shared Chartboost instance for one activity. initSession sets it up from config, the
 * lifecycle and back-press methods forward to it once it is set up, and two show methods display
 * its interstitial.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;

public class SNSChartBoostHelper extends SNSPluginBase {

    private static final String TAG = "SNSChartBoostHelper";

    static SNSChartBoostHelper sHelper = null;

    private Chartboost cb = null;
    private SNSConfigManager mgr = null;
    private Activity mActivity = null;

    boolean isInit = false;

    public static SNSChartBoostHelper getHelper() {
        if (sHelper == null) {
            sHelper = new SNSChartBoostHelper();
        }
        return sHelper;
    }

    /**
     * Reads the app id and signature from system info. If either is null or empty, it returns
     * without setting isInit, so a later call can try again. On success, it starts caching an
     * interstitial for later shows.
     */
    public void initSession(Activity act) {
        if (isInit)
            return;

        mActivity = act;
        mgr = SNSConfigManager.getConfigManager();
        String cbid = mgr.getSystemInfoValue("kChartBoostAppID");
        String cbsig = mgr.getSystemInfoValue("kChartBoostAppSig");

        if (cbid == null || cbsig == null || cbid.length() == 0 || cbsig.length() == 0)
            return;

        cb = Chartboost.sharedChartboost();
        cb.onCreate(act, cbid, cbsig, new LoggingChartboostDelegate(act, TAG));
        cb.cacheInterstitial();

        isInit = true;
    }

    public void onStart() {
        if (!isInit)
            return;
        cb.onStart(mActivity);
    }

    public void onStop() {
        if (!isInit)
            return;
        cb.onStop(mActivity);
    }

    /**
     * Clears isInit, so later lifecycle and show calls are ignored until initSession runs again.
     */
    public void onDestroy() {
        if (!isInit)
            return;
        cb.onDestroy(mActivity);
        isInit = false;
    }

    /**
     * Returns true only if an interstitial was shown. When none is cached, it starts caching and
     * returns false, so a later call can show it once caching has finished.
     */
    public boolean showChartBoostOffer() {
        boolean shown = false;
        if (isInit) {
            if (!Chartboost.sharedChartboost().hasCachedInterstitial())
                Chartboost.sharedChartboost().cacheInterstitial();
            else {
                Chartboost.sharedChartboost().showInterstitial();
                shown = true;
            }
        }
        return shown;
    }

	/**
	 * Shows the interstitial whether or not one is cached; the cache state only changes the log
	 * text.
	 */
	public void showPopupOffer() {
		if (isInit) {
			String toastStr = "Loading Interstitial";
			if (Chartboost.sharedChartboost().hasCachedInterstitial()) {
				toastStr = "Loading Interstitial From Cache";
			}
			Log.i("showPopupOffer", toastStr);
			Chartboost.sharedChartboost().showInterstitial();
		}
	}

    /**
     * Returns false before init; otherwise it returns Chartboost's result, which tells whether
     * Chartboost handled the back press.
     */
    public boolean backPressed() {
        if (!isInit)
            return false;
        return cb.onBackPressed();
    }
}
