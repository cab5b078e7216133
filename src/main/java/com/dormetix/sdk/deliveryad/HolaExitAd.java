/*
 * Loads one full-screen exit ad in two stages and starts an activity to show it. load() fetches
 * the ad list on a worker thread and keeps the first entry. It then moves to the UI thread, where
 * loadAdImage() downloads that entry's image with Glide into mBitmap. The listener hears onLoaded
 * or onError from whichever stage ends the load. Each instance registers itself in a static map of
 * weak references under a random UUID, so show() passes only that name through the Intent.
 */
package com.dormetix.sdk.deliveryad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dormetix.sdk.deliveryad.internal.Tool;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class HolaExitAd implements Ad {
    /**
     * Weak values let an ad that was never destroyed still be garbage-collected; its entry then
     * stays in the map, but getInstance returns null for it.
     */
    private static HashMap<String, WeakReference<HolaExitAd>> insMap = new HashMap<String, WeakReference<HolaExitAd>>();

    /**
     * Returns null when the name is unknown, the ad has been destroyed or collected; the catch
     * turns each of these into null.
     */
    public static HolaExitAd getInstance(String name){
        HolaExitAd ins = null;
        try {
            WeakReference<HolaExitAd> r = insMap.get(name);
            ins = r.get();
        } catch (Throwable e) {
        }
        return ins;
    }

    /**
     * Held weakly so the ad does not keep an Activity alive; loadAdImage reports a collected
     * context as an error, and show() returns false for it.
     */
    WeakReference<Context> ctxRef;
    DeliveryAdInfo adInfo;
    AdListener listener;
    Bitmap mBitmap;

    /**
     * The two flags give three states: idle (false, false), loading (true, false) and loaded
     * (false, true). Only a failure goes back to idle, so load() never fetches again after a
     * success.
     */
    boolean isLoading;
    boolean loadSuccess;

    private String name;

    public HolaExitAd(Context ctx) {
        ctxRef = new WeakReference<Context>(ctx);

        name = UUID.randomUUID().toString();
        if(insMap == null){
            insMap = new HashMap<String, WeakReference<HolaExitAd>>();
        }
        insMap.put(name, new WeakReference<HolaExitAd>(this));
    }

    /**
     * Runs on the main thread; load() posts it there once the ad info is known. A collected
     * context is reported as NO_FILL.
     */
    final void loadAdImage(String imageUrl) {
        L.i("加载图片");
        if (ctxRef.get() == null) {
            isLoading = false;
            loadSuccess = false;
            if(listener != null) {
                listener.onError(this, AdError.NO_FILL);
            }
            return;
        }
        Glide.with(ctxRef.get()).load(imageUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        L.i("glide 加载成功");
                        isLoading = false;
                        loadSuccess = true;
                        mBitmap = bitmap;
                        if(listener != null) {
                            listener.onLoaded(HolaExitAd.this);
                        }

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        L.i("glide 加载失败");
                        isLoading = false;
                        loadSuccess = false;
                        if(listener != null) {
                            listener.onError(HolaExitAd.this, AdError.NO_FILL);
                        }
                        mBitmap = null;
                    }
                });
    }


    @Override
    public void destroy() {
        if(mBitmap != null){
            mBitmap = null;
        }

        if(insMap != null){
            insMap.remove(name);
        }
    }

    public DeliveryAdInfo getAdInfo() {
        return adInfo;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public AdListener getListener() {
        return listener;
    }

    public boolean isLoaded() {
        L.i("isLoading: " + isLoading + " loadSuccess: " + loadSuccess);
        // Example: after a success whose bitmap was cleared by destroy(), the flags read (false,
        // true) and mBitmap is null. load() is called but returns at once because loadSuccess is
        // still true, so the method reports false.
        if((!isLoading && !loadSuccess) || mBitmap == null){
            load();
        }
        return !isLoading && loadSuccess && mBitmap != null;
    }

    @Override
    public void load() {
        if (isLoading || loadSuccess) {
            return;
        }
        isLoading = true;
        loadSuccess = false;
        // The ad list is fetched on a new thread, so errors from this stage reach the listener on
        // that worker thread. Image-stage callbacks come from the UI thread.
        Helper.runOnNewThread(new Runnable() {
            public void run() {
                try {
                    L.d("load start");


                    List<DeliveryAdInfo> infos = Tool.getAdInfoList(ctxRef.get(), "1", "2");
                    // An empty but valid list is handled like a failed request and ends in
                    // SERVER_ERROR through the catch below.
                    if (infos.isEmpty()) {
                        throw new Exception("ad load failed");
                    }
                    adInfo = infos.get(0);
                    final String imageUrl = adInfo.imgUrl;
                    L.d("imageUrl: " + imageUrl);
                    // 在主线程上加载图片
                    Helper.runOnUiThread(new Runnable() {
                        public void run() {
                            loadAdImage(imageUrl);
                        }
                    });
                } catch (Throwable e) {
                    // Catching Throwable covers network, JSON and empty-list failures alike, and
                    // resets the state to idle so a later load() can retry.
                    L.e("load ad failed", e);
                    isLoading = false;
                    loadSuccess = false;
                    if(listener  != null) {
                        listener.onError(HolaExitAd.this, AdError.SERVER_ERROR);
                    }
                }
            }
        });
    }

    public void setListener(AdListener l) {
        listener = l;
    }

    public boolean show() {
        Context ctx = ctxRef.get();
        if(ctx == null){
            return false;
        }

        if(mBitmap == null){
            return false;
        }
        // Only the registry name travels in the extra, so the ad must still be registered, neither
        // destroyed nor collected, for getInstance to resolve it from that name.
        Intent intent = new Intent(ctx,ExitAdActivity.class);
        intent.putExtra("name", name);
        ctx.startActivity(intent);
        return true;
    }
}
