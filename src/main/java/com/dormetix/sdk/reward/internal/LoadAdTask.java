/*
 * Runs on the main handler: loads with the stored ad unit id, or fetches one first when empty.
 */
package com.dormetix.sdk.reward.internal;

import android.text.TextUtils;

class LoadAdTask implements Runnable {
	final BaseRewardedVideoAd ad;

	LoadAdTask(BaseRewardedVideoAd ad) {
		this.ad = ad;
	}

	@Override
	public void run() {
		if (!TextUtils.isEmpty(this.ad.adUnitId)) {
			this.ad.loadAd(this.ad.adUnitId);
		} else {
			this.ad.loadAdUnitId();
		}
	}
}
