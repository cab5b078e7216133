/*
 * Loads the ad on the main thread with the ad unit id just fetched.
 */
package com.dormetix.sdk.reward.internal;

class ReloadAdTask implements Runnable {
	final RequestAdUnitIdTask task;

	ReloadAdTask(RequestAdUnitIdTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		this.task.ad.loadAd(this.task.ad.adUnitId);
	}
}
