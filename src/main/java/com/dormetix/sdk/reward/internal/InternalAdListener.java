/*
 * Receives the platform's rewarded video events for one BaseRewardedVideoAd, records each as a
 * tracking event, updates the ad's loading flags and forwards the event to the user listener when
 * one is set. A reward is not forwarded directly: it is sent to the server for verification on a
 * worker thread, and only RewardVerifyTask calls the user's onRewarded. Load failures get one
 * automatic retry before the user hears of them, and closing an ad starts loading the next one.
 */
package com.dormetix.sdk.reward.internal;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.json.JSONObject;

/**
 * The ad event listener, it not only invoke user's listener, but verify the reward as well.
 */
class InternalAdListener implements RewardedVideoAdListener {
	final BaseRewardedVideoAd ad;

	InternalAdListener(BaseRewardedVideoAd ad) {
		this.ad = ad;
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		EventTracker.create().setEventName("_RDA_LOADOK").save(this.ad.ctx.get());
		// Marks the ad ready and ends the loading state; resetting mAdReload gives a later failure
		// its own single retry.
		this.ad.mIsLoaded = true;
		this.ad.mIsLoading = false;
		RewardUtils.logDebug("onRewardedVideoAdLoaded");
		this.ad.mAdReload = false;
		if (this.ad.holaRewardedVideoAdListener != null) {
			this.ad.holaRewardedVideoAdListener.onRewardedVideoAdLoaded();
		}
	}

	@Override
	public void onRewardedVideoAdOpened() {
		EventTracker.create().setEventName("_RDA_SHOWOK").save(this.ad.ctx.get());
		RewardUtils.logDebug("onRewardedVideoAdOpened");
		if (this.ad.holaRewardedVideoAdListener != null) {
			this.ad.holaRewardedVideoAdListener.onRewardedVideoAdOpened();
		}
	}

	@Override
	public void onRewardedVideoStarted() {
		this.ad.videoStartTime = System.currentTimeMillis();
		EventTracker.create().setEventName("_RDA_VSTART").save(this.ad.ctx.get());
		RewardUtils.logDebug("onRewardedVideoStarted");
		if (this.ad.holaRewardedVideoAdListener != null) {
			this.ad.holaRewardedVideoAdListener.onRewardedVideoStarted();
		}
	}

	@Override
	public void onRewardedVideoAdClosed() {
		long time = 0;
		if (this.ad.videoStartTime > 0) {
			// Whole seconds, truncated: a start at 1000 ms and a close at 31500 ms gives 30500 *
			// 0.001 = 30.5, cast to 30; a close without a start reports 0.
			time = (long) ((System.currentTimeMillis() - this.ad.videoStartTime) * 0.001);
			this.ad.videoStartTime = 0;
		}

		EventTracker.create().setEventName("_RDA_CLOSE").putParam("TIME", String.valueOf(time)).save(this.ad.ctx.get());
		RewardUtils.logDebug("onRewardedVideoAdClosed");
		if (this.ad.holaRewardedVideoAdListener != null) {
			this.ad.holaRewardedVideoAdListener.onRewardedVideoAdClosed();
		}
		// Clearing the loaded flag lets loadAd pass its guard, so the next ad is preloaded right
		// after closing.
		this.ad.mIsLoaded = false;
		this.ad.loadAd();
	}

	/**
	 * notify user to reward the player
	 */
	@Override
	public void onRewarded(RewardItem rewardItem) {

		EventTracker.create().setEventName("_RDA_REWARD").putParam("TYPE", rewardItem.getType()).putParam("AMOUNT", String.valueOf(rewardItem.getAmount()))
				.save(this.ad.ctx.get());

		RewardUtils.logDebug("onRewarded: rewardItem.type=" + rewardItem.getType() + "\nrewardItem.amount=" + rewardItem.getAmount());

		// build reward info
		String requestBody;
		// The body holds the platform's type and amount; the same string is signed into the URL
		// and posted by RewardVerifyTask.
		try {
			JSONObject obj = new JSONObject();
			obj.put("type", rewardItem.getType());
			obj.put("amount", rewardItem.getAmount());
			requestBody = obj.toString();
		} catch (Throwable e) {
			RewardUtils.logDebug("onRewarded.failed msg=" + e.getMessage());
			EventTracker.create().setEventName("_RDA_REWARDNOK").putParam("ERROR", e.getMessage()).save(this.ad.ctx.get());
			// 5001: building the reward info failed
			onRewardedVideoAdFailedToLoad(5001);
			return;
		}

		// sign url
		String requestUrl = "https://api.gamesdk.example/single_game/reward.php/on_reward";
		requestUrl = RewardUtils.appendDeviceInfo(requestUrl);
		requestUrl = RewardUtils.signUrl(requestBody, requestUrl);
		// Added after signing, so gamekey is not part of the input to signUrl.
		requestUrl += "&__gamekey=" + RewardUtils.urlEncode(this.ad.gamekey);

		// detach real work to a subthread
		new Thread(new RewardVerifyTask(this, requestUrl, requestBody)).start();

	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		EventTracker.create().setEventName("_RDA_CLICK").save(this.ad.ctx.get());
		RewardUtils.logDebug("onRewardedVideoAdLeftApplication");
		if (this.ad.holaRewardedVideoAdListener != null) {
			this.ad.holaRewardedVideoAdListener.onRewardedVideoAdLeftApplication();
		}
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {

		EventTracker.create().setEventName("_RDA_LOADNOK").putParam("ID", String.valueOf(errorCode)).save(this.ad.ctx.get());
		this.ad.mIsLoading = false;
		this.ad.mIsLoaded = false;

		RewardUtils.logWarn("onRewardedVideoAdFailedToLoad errorCode: " + errorCode + " mAdReload: " + this.ad.mAdReload);
		// reward errors (5001, 5003) are never retried
		if (!this.ad.mAdReload && errorCode != 5001 && errorCode != 5003) {
			this.ad.mAdReload = true;
			this.ad.loadAd();
		} else { // reload just for once !!!
			this.ad.mAdReload = false;
			if (this.ad.holaRewardedVideoAdListener != null) {
				this.ad.holaRewardedVideoAdListener.onRewardedVideoAdFailedToLoad(errorCode);
			}
		}

	}
}
