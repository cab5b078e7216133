/*
 * Looks up the Google advertising id on the worker thread started by DeviceInfo.init and stores it
 * in DeviceInfo.advertisingId; any failure is only logged, so the id keeps its previous value,
 * initially empty.
 */
package com.dormetix.sdk.reward.internal;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * task of get ads id
 */
final class AdvertisingIdTask implements Runnable {
    final Context context;

    AdvertisingIdTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {

        try {
            DeviceInfo.advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            RewardUtils.logDebug("got gaid " + DeviceInfo.advertisingId);
        } catch (Throwable e) {
            RewardUtils.logDebug("get gaid failed", e);
        }
    }
}
