/*
 * Gathers device and app details. init keeps a weak reference to the context and starts a thread
 * that fills in the advertising id. The getters that read that context catch every Throwable, so
 * before init, or after the context is collected, they return an empty string, 0 or a one-element
 * array holding an empty string instead of failing.
 */
package com.dormetix.sdk.reward.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;

/**
 * Device info
 */
public class DeviceInfo {
    protected static WeakReference<Context> contextRef;
    /**
     * Empty until AdvertisingIdTask stores the looked-up id; stays empty if that lookup fails.
     */
    protected static String advertisingId = "";

    /**
     * Call before the getters that need a context; RewardedVideoManager calls it once, when the
     * shared ad is first created.
     */
    public static void init(Context context) {
        contextRef = new WeakReference<Context>(context);

        // fetch gaid in seperate thread.
        new Thread(new AdvertisingIdTask(context)).start();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * the current sdk library version code, it's fixed by developers.
     */
    public static int getSdkVersion() {
        return 1180;
    }

    public static String getSubscriberId() {
        String imsi = "";
        try {
            TelephonyManager tm = (TelephonyManager) contextRef.get().getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
            RewardUtils.logDebug("got imsi " + imsi);

            // The telephony service may return null, which is turned into an empty string so
            // callers never see null.
            if (imsi == null) {
                imsi = "";
            }

        } catch (Throwable e) {
            RewardUtils.logDebug("get imsi failed", e);
            imsi = "";
        }
        return imsi;
    }

    public static String getWifiIp() {
        String wifiIp = "";
        try {
            WifiManager wifi = (WifiManager) contextRef.get().getSystemService(Context.WIFI_SERVICE);
            // The platform reports the address as an int; ipToString turns it into dotted form.
            wifiIp = ipToString(wifi.getConnectionInfo().getIpAddress());
            RewardUtils.logDebug("got wifi ip " + wifiIp);

            if (wifiIp == null) {
                wifiIp = "";
            }

        } catch (Throwable e) {
            RewardUtils.logDebug("get wifi ip failed", e);
            wifiIp = "";
        }
        return wifiIp;
    }

    /**
     * getPackageName
     */
    public static String getPackageName() {
        String pkgName = "";
        try {
            // Falls back to the empty string when the context is missing, since the exception is
            // caught and only logged.
            pkgName = contextRef.get().getPackageName();
        } catch (Throwable e) {
            RewardUtils.logDebug("get package name failed", e);
        }
        return pkgName;
    }

    /**
     * getVersionCode
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = contextRef.get().getPackageManager().getPackageInfo(contextRef.get().getPackageName(), 0).versionCode;
        } catch (Throwable e) {
            RewardUtils.logDebug("get version code failed", e);
        }
        // 0 means the package or the context could not be found.
        return versionCode;
    }

    /**
     * getVersionName
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            versionName = contextRef.get().getPackageManager().getPackageInfo(contextRef.get().getPackageName(), 0).versionName;

            if (versionName == null) {
                versionName = "";
            }
        } catch (Throwable e) {
            RewardUtils.logDebug("get version name failed", e);
        }
        return versionName;
    }

    public static String getDeviceId() {
        String deviceId = "";
        try {
            deviceId = ((TelephonyManager) contextRef.get().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

            // Null from the telephony service becomes empty, and a failure leaves the initial
            // empty string.
            if (deviceId == null) {
                deviceId = "";
            }

        } catch (Throwable e) {
            RewardUtils.logDebug("get device id failed", e);
        }
        return deviceId;
    }

    public static String getAndroidId() {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(contextRef.get().getContentResolver(), Settings.Secure.ANDROID_ID);

            if (androidId == null) {
                androidId = "";
            }

        } catch (Throwable e) {
            RewardUtils.logDebug("get android id failed", e);
        }
        return androidId;
    }

    /**
     * Returns empty until the background lookup started by init has finished successfully.
     */
    public static String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * getSignatures
     */
    public static String[] getSignatures() {
        String[] signatures = null;
        try {
            // Hashes each signing certificate with SHA and Base64-encodes the digest; trim drops
            // the line break that Base64.DEFAULT appends. One certificate gives a one-element
            // array, and any failure, including a missing context, gives a single empty string.
            PackageInfo info = contextRef.get().getPackageManager().getPackageInfo(contextRef.get().getPackageName(), PackageManager.GET_SIGNATURES);
            signatures = new String[info.signatures.length];

            int i = 0;
            for (Signature signature : info.signatures) {
                // A new digest is made per certificate, so no bytes carry over between entries.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                signatures[i] = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
                i++;
            }

            RewardUtils.logDebug("got signatures " + TextUtils.join(", ", signatures));

        } catch (Throwable e) {
            RewardUtils.logDebug("get signatures failed", e);
            signatures = new String[] { "" };
        }
        return signatures;
    }

    /**
     * ip to string
     * 
     * @param ip
     * @return
     */
    protected static String ipToString(int ip) {
        return String.valueOf(ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

}
