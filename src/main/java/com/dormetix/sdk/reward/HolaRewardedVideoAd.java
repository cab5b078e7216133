package com.dormetix.sdk.reward;

import android.content.Context;

import com.dormetix.sdk.reward.internal.BaseRewardedVideoAd;

/**
 * Use Hola Rewarded Video Ad by {@link HolaRewardedVideoAd} class.
 */
public final class HolaRewardedVideoAd extends BaseRewardedVideoAd {

	/**
	 * Normally obtained through HolaMobileAds so that one shared instance exists; constructing
	 * directly also skips starting device info collection.
	 */
	public HolaRewardedVideoAd(Context context) {
		super(context);
	}

	@Override
	public void setRewardedVideoAdListener(HolaRewardedVideoAdListener listener) {
		super.setRewardedVideoAdListener(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isLoaded() {
		// Calling this may itself start a load when nothing is loading or ready.
		return super.isLoaded();
	}

	/**
	 * Use your own adUnitId
	 */
	@Override
	public void loadAd(String adUnitId) {
		super.loadAd(adUnitId);
	}

	/**
	 * Will auto request a adUnitId if you not set.
	 */
	@Override
	public void loadAd() {
		// Uses the stored ad unit id, fetching one from the server first when none is set.
		super.loadAd();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void show() {
		super.show();
	}

	/**
	 * openLog
	 */
	@Override
	public void openLog() {
		super.openLog();
	}

}
