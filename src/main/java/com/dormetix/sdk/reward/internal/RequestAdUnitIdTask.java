package com.dormetix.sdk.reward.internal;

import android.text.TextUtils;

import com.dormetix.sdk.reward.http.HttpRequest;
import com.dormetix.sdk.reward.http.HttpResponse;

import java.io.IOException;

import org.json.JSONObject;

/**
 * request adUnitId task
 */
class RequestAdUnitIdTask implements Runnable {
    /**
     * Runs on a worker thread. The ad unit id is written here and read on the main thread.
     */
    final BaseRewardedVideoAd ad;
    final String requestUrl;

    RequestAdUnitIdTask(BaseRewardedVideoAd ad, String requestUrl) {
        this.ad = ad;
        this.requestUrl = requestUrl;
    }

    @Override
    public void run() {

        try {
            HttpResponse res = HttpRequest.create().setUrl(this.requestUrl).execute();
            if (res == null) {
                throw new IOException("response is null");
            }

            int resCode = res.getResponseCode();
            if (resCode != 200) {
                throw new IOException("response code is " + resCode);
            }

            String content = res.readBody();
            JSONObject json = new JSONObject(content);
            if (json.optInt("code", -1) != 0) {
                throw new IOException("RewardedVideoAdListener.onFailure result code is not 0. message: " + json.getString("message"));
            }

            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                throw new IOException("rs.data is null");
            }

            // Stored before the empty check, so an empty id still replaces the old one. getString
            // throws if the key is absent.
            this.ad.adUnitId = data.getString("ad_unit_id");
            if (TextUtils.isEmpty(this.ad.adUnitId)) {
                throw new IOException("ad_unit_id is empty");
            }

            // reload the ad
            RewardedVideoManager.mainHandler.post(new ReloadAdTask(this));

        } catch (Throwable e) {
            RewardUtils.logDebug("request ad unit id from server failed, maybe your network is unavailable", e);
            // Reported as code 0 through the internal listener on the main thread, so it gets the
            // same single retry as an ad load failure.
            RewardedVideoManager.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ad.rewardedVideoAdListener.onRewardedVideoAdFailedToLoad(0);
                }
            });
        }

    }
}
