/*
 * Posts the reward JSON to the signed verification URL on a worker thread and, when the server
 * confirms it, calls the user's onRewarded on that thread with the server's type and amount. Any
 * failure is recorded and reported through the internal listener as code 5003, which reaches the
 * user's failure callback without a retry and clears the ad's loading flags.
 */
package com.dormetix.sdk.reward.internal;

import android.text.TextUtils;

import com.dormetix.sdk.reward.http.HttpRequest;
import com.dormetix.sdk.reward.http.HttpResponse;

import java.io.IOException;

import org.json.JSONObject;

class RewardVerifyTask implements Runnable {
	final InternalAdListener listener;
	final String requestUrl;
	final String requestBody;

	RewardVerifyTask(InternalAdListener listener, String requestUrl, String requestBody) {
		this.listener = listener;
		this.requestUrl = requestUrl;
		this.requestBody = requestBody;
	}

	@Override
	public void run() {

		try {
			HttpResponse res = HttpRequest.create().setUrl(this.requestUrl).setMethod(HttpRequest.METHOD_POST)
					.addHeader("Content-Type", "application/json; charset=utf-8").setBody(this.requestBody).execute();
			if (res == null) {
				throw new IOException("response is null");
			}

			int resCode = res.getResponseCode();
			if (resCode != 200) {
				throw new IOException("response code is " + resCode);
			}

			String content = res.readBody();
			JSONObject json = new JSONObject(content);
			// Success needs HTTP 200, a JSON code of 0, a data object, a non-empty type and an
			// amount above 0; every other case throws into the outer catch, as does a failed JSON
			// parse.
			if (json.optInt("code", -1) != 0) {
				throw new IOException("RewardedVideoAdListener.onFailure result code is not 0. message: " + json.getString("message"));
			}

			JSONObject data = json.optJSONObject("data");
			if (data == null) {
				throw new IOException("rs.data is null");
			}

			String type = data.optString("type");
			int amount = data.optInt("amount");
			if (TextUtils.isEmpty(type) || amount <= 0) {
				throw new IOException("type is " + type + ", amount is " + amount);
			}

			// notify caller to reward the user.
			if (this.listener.ad.holaRewardedVideoAdListener != null) {
				// Errors from the user's callback are caught here, so they are logged but never
				// turned into a 5003 failure.
				try {
					EventTracker.create().setEventName("_RDA_REWARDOK").putParam("TYPE", type).putParam("AMOUNT", String.valueOf(amount))
							.save(this.listener.ad.ctx.get());
					RewardUtils.logDebug("onRewarded.toUser type=" + type + "\namount=" + amount);
					this.listener.ad.holaRewardedVideoAdListener.onRewarded(new RewardItemImpl(this, type, amount));

				} catch (Throwable e) {
					RewardUtils.logDebug("RewardedVideoAdListener call failed", e);
				}
			}

		} catch (Throwable e) {
			RewardUtils.logDebug("onRewarded.failed msg=" + e.getMessage());
			EventTracker.create().setEventName("_RDA_REWARDNOK").putParam("ERROR", e.getMessage()).save(this.listener.ad.ctx.get());
			// 5003: server-side reward verification failed
			listener.onRewardedVideoAdFailedToLoad(5003);
		}

	}
}
