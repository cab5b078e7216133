/*
 * Static readers for the device and app values that go with an ad request. Each call reads its
 * value fresh from the platform or from the channel module's Util and ChannelS; nothing is cached,
 * so the user id, for one, is whatever ChannelS holds at that moment. Lookups that can fail return
 * "" or false instead of throwing.
 */
package com.dormetix.sdk.deliveryad.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.calsario.channel.ChannelS;
import com.calsario.channel.Util;

import java.util.Locale;

/**
 * The device facts sent with an ad request.
 */
public class DeviceInfo {

    public static int getVersionCode(Context context) {
        return Util.getVersionCode(context);
    }

    public static String getUserId(Context context) {
        return ChannelS.getInstance().getUserId(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAndroidId(Context context) {
        return Util.getADWId(context);
    }

    /** The telephony device id, or "" when there is none or it is not allowed. */
    public static String getDeviceId(Context context) {
        try {
            // getDeviceId throws SecurityException without the phone-state permission and may
            // return null; both give "".
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getLocale(Context context) {
        // The default locale is used rather than the context's configuration; e.g. en_US.
        return Locale.getDefault().toString();
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    public static DisplayMetrics getDM(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static String getOrientation(Context context) {
        // Any orientation other than landscape, including undefined, counts as portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
    }

    /** Whether Google Play is installed. */
    public static boolean hasGP(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which gives
            // false.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getBuildModel() {
        return Build.MODEL;
    }

    public static String getBuildBrand() {
        return Build.BRAND;
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives "none"; every type other than
        // Wi-Fi, such as ethernet, counts as "mobile".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
