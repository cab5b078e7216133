/*
 * Holds one rewarded video ad and the two flags, mIsLoading and mIsLoaded, that gate loading. A
 * load request posts LoadAdTask to the main handler, which either loads with a known ad unit id or
 * first fetches one on a worker thread. InternalAdListener, registered with the platform ad, later
 * sets or clears the flags as load, close and failure events arrive. show and isLoaded both start
 * a load when the ad is neither loading nor loaded, and the actual showing is deferred to
 * ShowAdTask on the main handler.
 */
package com.dormetix.sdk.reward.internal;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dormetix.sdk.reward.HolaRewardedVideoAdListener;

import java.lang.ref.WeakReference;

/**
 * Hola Rewarded Video Ad
 */
public class BaseRewardedVideoAd {
	/**
	 * Set when playback starts and used to compute the close duration in seconds; 0 means no
	 * playback is being timed.
	 */
	long videoStartTime = 0;
	RewardedVideoAdListener rewardedVideoAdListener;
	HolaRewardedVideoAdListener holaRewardedVideoAdListener;
	RewardedVideoAd rewardedVideoAd;
	/**
	 * Sent, URL-encoded, with each reward verification request.
	 */
	String gamekey = "0";

	String adUnitId;
	WeakReference<Context> ctx;

	/**
	 * True after one automatic retry of a failed load, so the next failure is passed to the user
	 * listener.
	 */
	boolean mAdReload;
	boolean mIsLoaded;
	boolean mIsLoading;

	public BaseRewardedVideoAd(Context context) {
		this.rewardedVideoAdListener = new InternalAdListener(this);
		this.ctx = new WeakReference<Context>(context);
		RewardUtils.logDebug("HoRewardedVideoAd:construct");
		this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
	}

	public void setRewardedVideoAdListener(HolaRewardedVideoAdListener listener) {
		RewardUtils.logDebug("setRewardedVideoAdListener " + listener);
		this.rewardedVideoAd.setRewardedVideoAdListener(this.rewardedVideoAdListener);
		this.holaRewardedVideoAdListener = listener;
	}

	public boolean isLoaded() {
		// if AD's not loading or loaded, trigger the AD loading
		if (!mIsLoading && !mIsLoaded) {
			loadAd();
		}
		RewardUtils.logDebug("isLoaded: " + mIsLoaded);
		return mIsLoaded;
	}

	public void loadAd(String adUnitId) {
		EventTracker.create().setEventName("_RDA_LOAD").save(this.ctx.get());
		this.adUnitId = adUnitId;
		RewardUtils.logDebug("loadAd adUnitId=" + adUnitId);

		try {

			Bundle bundles = new Bundle();
			bundles.putBoolean("_noRefresh", true);
			AdRequest.Builder reqBuilder = new AdRequest.Builder();
			reqBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundles);
			AdRequest adRequest = reqBuilder.build();

			if (this.rewardedVideoAd != null) {
				this.rewardedVideoAd.loadAd(adUnitId, adRequest);
			} else {
				// Recreates the platform ad if it is absent and registers the internal listener,
				// so the load result still updates the flags.
				this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this.ctx.get());
				this.rewardedVideoAd.setRewardedVideoAdListener(this.rewardedVideoAdListener);
				this.rewardedVideoAd.loadAd(adUnitId, adRequest);
			}
		} catch (Exception e) {
			DebugLog.warn("Reward Ad crash when load", new Throwable(e));
		}
	}

	public void loadAd() {
		RewardUtils.logWarn("loadAd");
		if (!mIsLoading && !mIsLoaded) {
			this.mIsLoading = true;
			this.mIsLoaded = false;
			RewardedVideoManager.mainHandler.post(new LoadAdTask(this));
		}
	}

	public void loadAdUnitId() {
		RewardUtils.logDebug("loadAd");

		String requestUrl = RewardUtils.appendDeviceInfo("https://api.gamesdk.example/single_game/reward.php/ad_unit_id");

		// detach real work to a subthread
		new Thread(new RequestAdUnitIdTask(this, requestUrl)).start();

	}

	public void show() {
		EventTracker.create().setEventName("_RDA_SHOW").save(this.ctx.get());
		RewardUtils.logDebug("show");
		if (!mIsLoading && !mIsLoaded) {
			loadAd();
		}
		RewardedVideoManager.mainHandler.post(new ShowAdTask(this));
	}

	public void openLog() {
		RewardUtils.setDebug(true);
	}

	public void setGamekey(String gamekey) {
		this.gamekey = gamekey;
	}
}
