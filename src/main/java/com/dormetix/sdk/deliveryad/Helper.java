/*
 * Static helpers shared by the ad classes. getAdInfoUrl builds the ad-request query from app and
 * device details through makeAdInfoUrl and appends it to the interstitial endpoint. runOnNewThread
 * and runOnUiThread move work between a fresh background thread and the main thread, and toStr
 * gives a null-tolerant string for logging.
 */
package com.dormetix.sdk.deliveryad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dormetix.sdk.deliveryad.internal.DeviceInfo;
import com.dormetix.sdk.deliveryad.internal.http.UrlQuery;

public class Helper {
    /**
     * Both AD_INFO_API and APP_ID are static but not final, so they could be reassigned at
     * runtime.
     */
    private static String AD_INFO_API = "https://i.sdk-server.example/interstitial";
    private static String APP_ID = "1";

    /**
     * For placement "home" and offerType "1", the query carries placement=home and offer_type=1
     * along with the device fields, and appendToUrl attaches it to AD_INFO_API.
     */
    public static String getAdInfoUrl(Context context, String placement, String offerType) {
        return makeAdInfoUrl(context, placement, offerType).appendToUrl(AD_INFO_API);
    }
    
    
    /**
     * Every value is read from DeviceInfo at call time, so each request reflects the current
     * orientation, network and locale.
     */
    private static UrlQuery makeAdInfoUrl(Context context, String placement, String offerType) {
        UrlQuery urlQuery = new UrlQuery();
        urlQuery.add("app_id", APP_ID);
        urlQuery.add("platform", "android");
        urlQuery.add("app_version", DeviceInfo.getVersionCode(context)+"");
        urlQuery.add("placement", placement);
        urlQuery.add("user_id", DeviceInfo.getUserId(context));
        urlQuery.add("package_name", DeviceInfo.getPackageName(context));
        urlQuery.add("uuid", DeviceInfo.getAndroidId(context));
        urlQuery.add("device_id", DeviceInfo.getDeviceId(context));
        urlQuery.add("locale", DeviceInfo.getLocale(context));
        urlQuery.add("osv", DeviceInfo.getBuildVersion());
        urlQuery.add("sdk_version", "1030");
        // Width and height are given in pixels, for example "1080x1920"; getDM is called once for
        // each part.
        urlQuery.add("screen", DeviceInfo.getDM(context).widthPixels + "x" + DeviceInfo.getDM(context).heightPixels);
        urlQuery.add("orient", DeviceInfo.getOrientation(context));
        // gp is sent as "1" or "0" according to DeviceInfo.hasGP.
        urlQuery.add("gp", DeviceInfo.hasGP(context) ? "1" : "0");
        urlQuery.add("model", DeviceInfo.getBuildModel());
        urlQuery.add("brand", DeviceInfo.getBuildBrand());
        urlQuery.add("network", DeviceInfo.getNetWorkType(context));
        urlQuery.add("offer_type", offerType);
        return urlQuery;
    }


    public static void runOnNewThread(Runnable runnable) {
        // Each call starts a new thread with no handle returned, so callers cannot join it or
        // cancel it.
        new Thread(runnable).start();
    }

    public static void runOnUiThread(Runnable runnable) {
        // Posting to the main looper queues the runnable to run later, even when the caller is
        // already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static String toStr(Object obj) {
        // Returns an empty string for null, so log lines show nothing instead of "null".
        return null != obj ? obj.toString() : "";
    }


}
