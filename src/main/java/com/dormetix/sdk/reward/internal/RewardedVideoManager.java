/*
 * Keeps one shared HolaRewardedVideoAd for the process, a handler on the main looper that the
 * tasks post to, and a table of error texts.
 */
package com.dormetix.sdk.reward.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dormetix.sdk.reward.HolaRewardedVideoAd;

public class RewardedVideoManager {

	private static final Object lock = new Object();
	private static HolaRewardedVideoAd instance;
	public static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * get ad instance
	 */
	public static HolaRewardedVideoAd getInstance(Context context) {
		RewardUtils.logDebug("getRewardedVideoAdInstance");
		synchronized (lock) {
			// The first non-null context creates the instance and starts DeviceInfo; later
			// contexts are ignored, and a null context before that returns null.
			if (instance == null && context != null) {
				instance = new HolaRewardedVideoAd(context);
				DeviceInfo.init(context);
			}
			return instance;
		}
	}

	public static String getErrorReason(int errorCode) {
		RewardUtils.logDebug("getErrorReason errorcode: " + errorCode);
		String reason = null;
		switch (errorCode) {
		case 0:
			reason = "Internal error";
			break;
		case 1:
			reason = "Invalid request";
			break;
		case 2:
			reason = "Network Error";
			break;
		case 3:
			reason = "No fill";
			break;
		default:
			// Codes outside 0 to 3, such as 5003, give "Unexpected error code: 5003".
			reason = String.format("Unexpected error code: %s", errorCode);
		}
		return reason;
	}

}
