/*
 * Wraps the Hola interstitial and rewarded-video SDK objects behind one shared instance that the
 * game calls into. init must run first: it binds the activity, attaches the listeners and starts
 * loading both ads. The show methods check the initSession flag before doing anything, and
 * onDestroy clears that flag so init can run again. When a rewarded video pays out, the amount is
 * read from game config and passed through the UI thread to the game's GL thread, which credits
 * coins, records analytics and shows a notice. Analytics events of three shapes are also forwarded
 * to HolaAnalysis, and for the third shape a key/value string is parsed into a map.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norbelor.sdk.HolaAnalysis;
import com.dormetix.sdk.interstitial.HolaAd;
import com.dormetix.sdk.interstitial.HolaAdError;
import com.dormetix.sdk.interstitial.HolaAdShowListener;
import com.dormetix.sdk.interstitial.HolaInterstitialAd;
import com.dormetix.sdk.interstitial.HolaInterstitialAdListener;
import com.dormetix.sdk.reward.HolaMobileAds;
import com.dormetix.sdk.reward.HolaRewardItem;
import com.dormetix.sdk.reward.HolaRewardedVideoAd;
import com.dormetix.sdk.reward.HolaRewardedVideoAdListener;
import com.evsara.apphelper.SNSGameHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class AdHelperHola extends SNSPluginBase {

	private HolaInterstitialAd holaInterstitialAd;
    private HolaRewardedVideoAd holaRewardedVideoAd;
    
	/**
	 * Set on the first getHelper call and kept afterwards, so every caller shares the same ad
	 * objects and the same initSession flag.
	 */
	private static AdHelperHola sHelper = null;
    
    /**
     * Activity given to init; it is used to create both ads, to post the reward work to the UI
     * thread, and as the context for the analytics calls.
     */
    private Activity activityContext;
    
    /**
     * True between a completed init and onDestroy; volatile so that a write on one thread is seen
     * by readers on other threads.
     */
    private volatile boolean initSession = false;
	
    /**
     * Attached to the interstitial in init; every callback is empty, so load results, clicks and
     * dismissals have no effect here.
     */
    private HolaInterstitialAdListener loadListener = new HolaInterstitialAdListener() {
        @Override
        public void onLoaded(HolaAd ad) {
        }

        @Override
        public void onError(HolaAd ad, HolaAdError error) {
        }

        @Override
        public void onDisplayed(HolaAd ad) {
        }

        @Override
        public void onClicked(HolaAd ad) {
        }

        @Override
        public void onDismissed(HolaAd ad) {
        }
    };
    
    /**
     * Set just before each interstitial show; both outcomes are ignored.
     */
    private HolaAdShowListener showListener = new HolaAdShowListener() {
        @Override
        public void onShowSuccess() {
        }

        @Override
        public void onShowFailed() {
        }
    };
    
    /**
     * Reward listener attached in init; apart from logging, only the reward and load-failure
     * callbacks take any action.
     */
    HolaRewardedVideoAdListener videoListener = new HolaRewardedVideoAdListener() {

		@Override
		public void onRewardedVideoAdLoaded() {
			
		    Log.i("", "onRewardedVideoAdLoaded");
		}

		@Override
		public void onRewardedVideoAdOpened() {
			
			Log.i("", "onRewardedVideoAdOpened");
		}

		@Override
		public void onRewardedVideoStarted() {
			
			Log.i("", "onRewardedVideoStarted");
		}

		@Override
		public void onRewardedVideoAdClosed() {
			
			Log.i("", "onRewardedVideoAdClosed");
		}

		@Override
		public void onRewarded(HolaRewardItem holaRewardItem) {
			String currencyName = holaRewardItem.getType();
            SNSGameHelper mg = SNSGameHelper.getHelper();
            // The reward size comes from game config, and the default of 100000 below is kept when
            // the key is missing or empty; for example, a value of "5000" gives 5000 coins.
            String money = mg.getConfigString("kHolaVideoRewardValue");
            int amount = 100000;
            if(money!=null && money.length()!=0)
                amount = Integer.parseInt(money);
			// Copied to a final local so the nested runnables can capture it.
			final int am = amount;
			final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			// Moves the work first to the UI thread and then, through the game data listener, to
			// the GL thread, so the coin credit, analytics and dialog run where game state is
			// handled.
			activityContext.runOnUiThread(new Runnable() {
				public void run() {
					mgr.getGameDataListener().runOnGLThread(new Runnable() {
						public void run() {
							// Button handler for the single-button notice; clicks take no further
							// action.
							SNSDialogListener handle = new SNSDialogListener() {
								@Override
								public void onButtonClick(int idx) {
								}
							};
							SNSGameHelper.getHelper().adCoinsHolaAnalysisNative(am);
							// resource type 1: coins
							mgr.addGameResource(1, am);
							mgr.showAlertDialog(
									mgr.getLocalizedString("System Message"),
								    mgr.getLocalizedString("You just received " + String.valueOf(am) + " coins!"), 
	    							new String[]{ mgr.getLocalizedString("Yes")}, handle);
						}
					});
				}
			});
			Log.i("", "onRewarded: type=" + currencyName + " auount=" + amount);
		}

		@Override
		public void onRewardedVideoAdLeftApplication() {
			
			Log.i("", "onRewardedVideoAdLeftApplication");
		}

		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode) {
			String errorReason = HolaMobileAds.getErrorReason(errorCode);
			Log.i("", "onRewardedVideoAdFailedToLoad errorReason: "+ errorReason);
			// retry loading after three minutes
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// Each later failure returns to this callback and schedules another retry, so
					// loading is attempted again every 180000 ms until a load succeeds.
					holaRewardedVideoAd.loadAd();
				}
			}, 3 * 60 * 1000);
		}
	};

    /**
     * Creates the shared instance on the first call; later calls return the same object.
     */
    public static AdHelperHola getHelper() {
        if (sHelper == null) {
        	sHelper = new AdHelperHola();
        }
        return sHelper;
    }
    
    /**
     * Releases only the interstitial and clears initSession, so a later init creates both ads
     * again with the activity it is given.
     */
    public void onDestroy(){
		if (holaInterstitialAd != null) {
			holaInterstitialAd.destroy();
		}
		initSession = false;
    }
    
    /**
     * Returns at once if init has already run, so the activity from the first call is kept. The
     * flag is set only after both ads have been created and asked to load.
     */
    public void init(Activity activity) {
    	if(initSession)
    		return;
    	activityContext = activity;
    	
		holaInterstitialAd = HolaInterstitialAd.getHolaInterstitialAd(activityContext);
		holaInterstitialAd.setListener(loadListener);
		holaInterstitialAd.load();


		holaRewardedVideoAd = HolaMobileAds.getRewardedVideoAdInstance(activityContext);
		holaRewardedVideoAd.setRewardedVideoAdListener(videoListener);
		holaRewardedVideoAd.loadAd();

    	initSession = true;
    }
    
    /**
     * Shows the interstitial ad only when it has finished loading; otherwise it does nothing and
     * starts no new load.
     */
    public void showOfferWall(){
    	if(!initSession)
    		return;
    	if (holaInterstitialAd.isLoaded()) {
            holaInterstitialAd.setShowListener(showListener);
            holaInterstitialAd.show();
        }
    }
    
    /**
     * Shows the rewarded video only when it is loaded; the reward itself arrives later through
     * videoListener.onRewarded.
     */
    public void showVideoAd(){
    	if(!initSession)
    		return;
		if (holaRewardedVideoAd.isLoaded()) {
            		holaRewardedVideoAd.show();
        	}
    }
    
    /**
     * Reports whether the rewarded video is ready; unlike the show methods, it does not check
     * initSession.
     */
    public boolean isLoaded(){
    	return holaRewardedVideoAd.isLoaded();
    }

	/**
	 * Dispatches on type: 0 logs the key alone, 1 logs the key and value, and 2 logs the key with
	 * a map parsed from mapString. An empty required field, or a map string that fails to parse,
	 * is only logged locally, and any other type does nothing beyond the first log line.
	 */
	public void HolaAnalysisLog(int type, String key, String value, String mapString) {
		Log.d("HolaLog:Analysis:","type=0 key= " + key + " value=" + value + " mapString=" + mapString);
		if (type == 0) {
			if ("".equals(key)) {
				Log.d("HolaLog:Analysis:","type=" + type + " key not empty string");
			} else {
				HolaAnalysis.log(activityContext, key);
			}
		} else if( type == 1){
			if ("".equals(key) || "".equals(value)) {
				Log.d("HolaLog:Analysis:","type=" + type + " key、value not empty string");
			} else {
				HolaAnalysis.log(activityContext, key, value);
			}
		} else if( type == 2) {
			if ("".equals(key) || "".equals(mapString)) {
				Log.d("HolaLog:Analysis:","type=" + type + " key、mapString not empty string");
			} else {
				Map<String, String> metas = transStringToMap(mapString);
				if(metas == null) {
					Log.d("HolaLog:Analysis:","type=" + type + " Not right map string format,eg:username'sampleuser^password'1234");
				} else {
					HolaAnalysis.log(activityContext, key, metas);
				}

			}
		}
	}

	/**
	 * Splits the string on backticks into entries and each entry on colons into key and value. For
	 * example, "a:1`b:2" gives {a=1, b=2}, and "a:1`b" maps b to null. Returns null when the
	 * string contains no colon at all. Parts after a second colon in an entry are ignored, and a
	 * repeated key keeps its last value.
	 */
	public static Map<String, String> transStringToMap(String mapString){
		Map<String, String> map = null;
		if(mapString.indexOf(":") != -1){
			map = new HashMap<String, String>();
			StringTokenizer items;
			// The update clause runs after the body, so each entry is tokenised first and then put
			// into the map.
			for(StringTokenizer entrys = new StringTokenizer(mapString, "`"); entrys.hasMoreTokens();
			map.put(items.nextToken(), items.hasMoreTokens() ? items.nextToken() : null)){
				items = new StringTokenizer(entrys.nextToken(), ":");
			}
		}
		return map;
	}
}
