/*
 * Wraps a Facebook NativeAd so that it can be shown full screen: load builds and loads the native
 * ad and forwards its loaded, error and click callbacks to the AdListener, and show starts
 * AdActivity with this ad's random name. The static insMap lets getInstance turn that name back
 * into the instance, but it holds only weak references, so the ad stays reachable only while some
 * other code keeps a strong reference to it. destroy removes the map entry and drops the native
 * ad.
 */
package com.dormetix.sdk.fb_native_to_interstitial;

import android.content.Context;
import android.content.Intent;

import com.dormetix.sdk.deliveryad.Ad;
import com.dormetix.sdk.deliveryad.AdError;
import com.dormetix.sdk.deliveryad.AdListener;
import com.dormetix.sdk.deliveryad.L;
import com.facebook.ads.NativeAd;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

/**
 * A Facebook native ad shown full screen by AdActivity, which finds it by its "name".
 */
public class FbNativeInterstitialAd implements Ad {
    /**
     * Name to ad; an entry stays until destroy, and once its ad has been collected getInstance
     * returns null for it.
     */
    private static HashMap<String, WeakReference<FbNativeInterstitialAd>> insMap = new HashMap<>();

    /**
     * Weak, so this ad does not keep its context alive; load does nothing and show returns false
     * once the context is gone.
     */
    private final WeakReference<Context> ctxRef;
    private final String placementId;
    private final String name;
    private NativeAd nativeAd;
    private AdListener listener;

    public FbNativeInterstitialAd(Context ctx, String placementId) {
        ctxRef = new WeakReference<>(ctx);
        this.placementId = placementId;
        // A random UUID gives each instance its own name, so a name in an intent resolves only to
        // this ad.
        name = UUID.randomUUID().toString();
        insMap.put(name, new WeakReference<>(this));
    }

    public static FbNativeInterstitialAd getInstance(String name) {
        WeakReference<FbNativeInterstitialAd> ref = insMap.get(name);
        return ref == null ? null : ref.get();
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getListener() {
        return listener;
    }

    @Override
    public void load() {
        Context ctx = ctxRef.get();
        if (ctx == null) {
            return;
        }
        // Each load call makes a new NativeAd and replaces any earlier one.
        nativeAd = new NativeAd(ctx, placementId);
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                if (listener != null) listener.onLoaded(FbNativeInterstitialAd.this);
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                L.w("fb native ad failed: " + error.getErrorMessage());
                // Every Facebook error reaches the listener as NO_FILL; the Facebook message goes
                // only to the log.
                if (listener != null) listener.onError(FbNativeInterstitialAd.this, AdError.NO_FILL);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                if (listener != null) listener.onClicked(FbNativeInterstitialAd.this);
            }
        });
        nativeAd.loadAd();
    }

    public boolean isLoaded() {
        // False before load and after destroy.
        return nativeAd != null && nativeAd.isAdLoaded();
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public boolean show() {
        Context ctx = ctxRef.get();
        // Nothing is started while the context is gone or the ad has not loaded yet.
        if (ctx == null || !isLoaded()) {
            return false;
        }
        Intent intent = new Intent(ctx, AdActivity.class);
        intent.putExtra("name", name);
        ctx.startActivity(intent);
        return true;
    }

    @Override
    public void destroy() {
        insMap.remove(name);
        nativeAd = null;
    }
}
