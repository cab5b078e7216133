/*
 * Helpers for the reward code: logging under one tag that depends on debug state, request URLs
 * carrying device details and an MD5 token, hex MD5, and UTF-8 URL encoding. Debug state lives in
 * static fields. A marker file in external storage, checked on the first isDebug call, forces
 * debug on; otherwise setDebug decides. appendDeviceInfo and signUrl both choose '?' or '&'
 * depending on whether the URL already has a query.
 */
package com.dormetix.sdk.reward.internal;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class RewardUtils {
    private static final String TAG = "AD_REWARD_1.1.8";
    private static boolean debugEnabled = false;
    /**
     * -1 means the marker file has not been checked yet, 1 that it exists and forces debug on, 0
     * that it does not.
     */
    private static int debugMode = -1;

    public static void setDebug(boolean isDebug) {
        // This warning fires only after isDebug has resolved the mode; the flag is still stored,
        // but it is ignored while the file forces debug.
        if (debugMode == 1) {
            logDebugAlways("setDebug failed, is force debug by file " + "hola_reward_sdk_debug");
        }
        debugEnabled = isDebug;
    }
    public static boolean isDebug() {
        if (debugMode == -1) {
            File debugFile = new File(Environment.getExternalStorageDirectory(), "hola_reward_sdk_debug");
            debugMode = debugFile.exists() ? 1 : 0;
            logWarn("debug mode-2 is " +debugMode);
        }
        // For example, with the file present and setDebug(false) this returns true; without the
        // file it returns the value setDebug last set, false by default.
        return debugMode == 1 ? true : debugEnabled;
    }
    public static void logDebug(String msg) {
        try {
            if (msg == null) {
                msg = "null";
            }

            if (isDebug()) {
                Log.d(TAG, msg);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
    public static void logWarn(String msg) {
        try {
            Log.w(TAG, msg == null ? "null" : msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
    public static void logDebugAlways(String msg) {
        try {
            Log.d(TAG, msg == null ? "null" : msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public static void logDebug(String msg, Throwable error) {
        try {
            if (msg == null) {
                msg = "null";
            }

            if (isDebug()) {
                Log.d(TAG, msg, error);
            } else {
                // Outside debug mode the line is still logged, but with only the error's message
                // appended: "x" with IOException("timeout") gives "x\ntimeout" and no stack trace.
                Log.d(TAG, msg + "\n" + (error == null ? "null" : error.getMessage()));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public static String appendDeviceInfo(String url) {
        // A new random UUID on each call gives every built URL a distinct request id.
        UUID id = UUID.randomUUID();
        final String model = DeviceInfo.getModel();
        final String brand = DeviceInfo.getBrand();
        final int sdkVer = DeviceInfo.getSdkVersion();
        final String imsi = DeviceInfo.getSubscriberId();
        final String wifiIp = DeviceInfo.getWifiIp();
        final String pkg = DeviceInfo.getPackageName();
        final int verCode = DeviceInfo.getVersionCode();
        final String verName = DeviceInfo.getVersionName();
        final String deviceId = DeviceInfo.getDeviceId();
        final String androidId = DeviceInfo.getAndroidId();
        final String gaId = DeviceInfo.getAdvertisingId();
        // Only the first entry of the signature array is sent.
        final String sign = DeviceInfo.getSignatures()[0];

        // Prefixing each value with "" turns nulls into the text "null" before encoding. A url of
        // /a becomes /a?__request_id=…, and /a?x=1 becomes /a?x=1&__request_id=….
        String sb = url +
                (url.contains("?") ?  "&" : "?" )+
                "__request_id=" + RewardUtils.urlEncode("" + id) +
                "&__model=" + RewardUtils.urlEncode("" + model) +
                "&__brand=" + RewardUtils.urlEncode("" + brand) +
                "&__sdk_ver=" + RewardUtils.urlEncode("" + sdkVer) +
                "&__imsi=" + RewardUtils.urlEncode("" + imsi) +
                "&__wifi_ip=" + RewardUtils.urlEncode("" + wifiIp) +
                "&__pkg=" + RewardUtils.urlEncode("" + pkg) +
                "&__ver_code=" + RewardUtils.urlEncode("" + verCode) +
                "&__ver_name=" + RewardUtils.urlEncode("" + verName) +
                "&__device_id=" + RewardUtils.urlEncode("" + deviceId) +
                "&__android_id=" + RewardUtils.urlEncode("" + androidId) +
                "&__gaid=" + RewardUtils.urlEncode("" + gaId) +
                "&__sign=" + RewardUtils.urlEncode("" + sign);
        RewardUtils.logDebug("append device info to url " + sb);
        return sb;
    }


 // Appends an MD5 token of body, app signature and device id to the url.
 public static String signUrl(String postBody, String url) {
        try {
            // A null postBody is concatenated as "null"; the digest binds the token to the body,
            // the first app signature and the device id together.
            String sign = md5Hex(postBody + DeviceInfo.getSignatures()[0] + DeviceInfo.getDeviceId());

            StringBuilder sb = new StringBuilder();
            sb.append(url).append(url.contains("?") ? "&" : "?")
                    .append("__token=").append(sign);
            url = sb.toString();
            logDebug("signRequestBody url=" + url);
        } catch (Throwable e) {
            // On any failure the stack trace is printed and the url is returned without a token.
            e.printStackTrace();
        }
        return url;
    }

    public static String md5Hex(String objString) {
        String result = "";
        try {
            char hex[] = {
                    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                    'A', 'B', 'C', 'D', 'E', 'F'
            };

            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = objString.getBytes();
            md.update(bytes, 0, bytes.length);

            bytes = md.digest();

            int j = bytes.length;
            char[] resultCharArray = new char[j * 2];

            int k = 0;
            for (byte b : bytes) {
                // The byte is sign-extended to int, and masking after the shift keeps only the
                // high nibble: byte 0xAB gives 'A' and then 'B', so the 16-byte digest becomes 32
                // uppercase hex characters.
                resultCharArray[k++] = hex[b >>> 4 & 0xf];
                resultCharArray[k++] = hex[b & 0xf];
            }

            result = new String(resultCharArray);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns an empty string if MD5 is unavailable.
        return result;

    }

    public static String urlEncode(String str) {
        String result = "";
        try {
            // Spaces become '+' and other reserved characters become %XX escapes; if the charset
            // is unsupported the result stays empty.
            result = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
