/*
 * Loads and shows one interstitial delivery ad. load fetches the ad list on a background thread
 * and keeps the first entry, then on the main thread has Glide decode its imgUrl into a bitmap;
 * isLoading and loadSuccess track progress, and the listener gets onLoaded or onError. Each
 * instance registers itself in a static map under a random UUID, so DeliveryAdActivity can find it
 * from the intent extra; show starts that activity only once a bitmap exists. Weak references keep
 * the registry from holding ads, and the ad from holding its Context.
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

public class HolaDeliveryAd implements Ad {

    private String name;
    /**
     * The values are weak, so an ad the app no longer references can be collected, after which
     * getInstance returns null; an entry is removed only by destroy.
     */
    private static HashMap<String, WeakReference<HolaDeliveryAd>> insMap = new HashMap<String, WeakReference<HolaDeliveryAd>>();
    WeakReference<Context> ctxRef;
    Bitmap mBitmap;
    DeliveryAdInfo adInfo;
    AdListener listener;
    String placement;
    /**
     * (false,false) means idle, (true,false) means loading and (false,true) means loaded; every
     * failure path returns to (false,false), so load can be retried.
     */
    boolean isLoading, loadSuccess;
    public HolaDeliveryAd(Context ctx, String placement) {
        ctxRef = new WeakReference<Context>(ctx);
        this.placement = placement;
        name = UUID.randomUUID().toString();
        if(insMap == null){
        	insMap = new HashMap<String, WeakReference<HolaDeliveryAd>>();
        }
        insMap.put(name, new WeakReference<HolaDeliveryAd>(this));
    }
    /**
     * An unknown name makes insMap.get return null, and the NPE that follows is caught and turned
     * into a null result.
     */
    public static HolaDeliveryAd getInstance(String name){
    	try{
    		return insMap.get(name).get();
    	}catch (Throwable e){
    		return null;
        }
    }
    /**
     * Runs on the main thread, posted from load; Glide then calls one of the two target callbacks,
     * which set the flags and notify the listener.
     */
    final void loadAdImage(String url){
    	L.i("加载图片");
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                L.i("glide 加载失败");
                isLoading = false;
                loadSuccess = false;
                if(listener != null) listener.onError(HolaDeliveryAd.this, AdError.NO_FILL);
                mBitmap = null;
            }

			@Override
			public void onResourceReady(Bitmap resource,
					GlideAnimation<? super Bitmap> glideAnimation) {
				  L.i("glide 加载成功");
		          isLoading = false;
		          loadSuccess = true;
		          mBitmap = resource;
		          if(listener != null) listener.onLoaded(HolaDeliveryAd.this);
			}
        };
        // If the Context has been collected, the load fails the same way a Glide failure does,
        // with NO_FILL.
        if(ctxRef.get() == null){
        	isLoading = false;
            loadSuccess = false;
            if(listener != null) listener.onError(this, AdError.NO_FILL);
            mBitmap = null;
        }else{
        	Glide.with(ctxRef.get())
            .load(url)
            .asBitmap()
            .into(target);
        }
        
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

    /**
     * Example: after a failed load the flags are (false,false), so this starts a load and returns
     * false; during a load they are (true,false), so load is skipped and this returns false.
     */
    public boolean isLoaded() {
    	L.i("isLoading: " + isLoading + " loadSuccess: " + loadSuccess);
        if ((!isLoading && !loadSuccess) || mBitmap == null) {
            load();
        }
        return !isLoading && loadSuccess && mBitmap != null;
    }

    @Override
    public void load() {
    	// Calls made while a load is running, or after one has succeeded, are ignored.
    	if(!isLoading && !loadSuccess){
    		isLoading = true;
            loadSuccess = false;
			Helper.runOnNewThread(new Runnable() {
	            @Override
	            public void run() {
	                try {
	                	L.d("load start");
		                // Offer type "1" is requested, and ctxRef.get() may already be null here.
		                List<DeliveryAdInfo> adList = Tool.getAdInfoList(ctxRef.get(), placement, "1");
		                if (adList.isEmpty())
		                    throw new Exception("ad load failed");
		                // Only the first ad in the list is used; an empty list is turned into an
		                // exception so that it takes the failure path.
		                adInfo = adList.get(0);
		                final String imageUrl = adInfo.imgUrl;
	                	L.d("imageUrl: " + imageUrl);
		                // The image load is handed to the main thread through
		                // Helper.runOnUiThread.
		                Helper.runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                        loadAdImage(imageUrl);
		                    }
		                });
	                } catch (Throwable e) {
	                	// Any failure, network or parsing, is reported as SERVER_ERROR, and the
	                	// listener is called on this background thread rather than the main
	                	// thread.
	                	L.e("load ad failed", e);
	                	isLoading = false;
	                    loadSuccess = false;
	                    if(listener != null) listener.onError(HolaDeliveryAd.this, AdError.SERVER_ERROR);
	                }
	
	            }
	        });
    	}
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        // Returns false while the Context is gone or no bitmap has arrived; loadSuccess itself is
        // not checked.
        Context ctx = ctxRef.get();
        if (ctx == null){
            return false;
        }
        if(mBitmap == null){
        	return false;
        }
        Intent intent = new Intent(ctx, DeliveryAdActivity.class);
        // The random name lets DeliveryAdActivity look this instance up through getInstance.
        intent.putExtra("name", name);
        ctx.startActivity(intent);
        return true;
    }

}
