/*
 * Shows the ad on the main thread only if the platform reports it loaded; otherwise does nothing.
 */
package com.dormetix.sdk.reward.internal;

class ShowAdTask implements Runnable {
	final BaseRewardedVideoAd ad;

	ShowAdTask(BaseRewardedVideoAd ad) {
		this.ad = ad;
	}

	@Override
	public void run() {
		if (this.ad.rewardedVideoAd != null) {
			if (this.ad.rewardedVideoAd.isLoaded()) {
				this.ad.rewardedVideoAd.show();
			}
		}
	}
}
