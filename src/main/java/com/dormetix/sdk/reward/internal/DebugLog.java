/*
 * Writes Android log lines under one tag. Debug output appears only when a marker file exists in
 * external storage, while info and warn always log. The file is looked up once and the result is
 * cached in static fields.
 */
package com.dormetix.sdk.reward.internal;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DebugLog {
    private static final String TAG = "AD_REWARD_1.1.8";

    private static boolean debugEnabled = false;
    /**
     * Set after the first lookup even when the lookup throws, so a failed check counts as debug
     * off and is never retried.
     */
    private static boolean debugFileChecked = false;

    public static boolean isDebugEnabled() {
        if (!debugFileChecked) {
            try {
                File debugFile = new File(Environment.getExternalStorageDirectory(), "hola_debug");
                if (debugFile.exists()) {
                    debugEnabled = true;
                    info("use debug mode by debug file " + debugFile.getAbsolutePath());
                }
            } catch (Throwable e) {
                // do nothing
            }

            debugFileChecked = true;
        }
        return debugEnabled;
    }

    public static void debug(String msg) {
        debug(msg, null);
    }

    public static void debug(String msg, Throwable e) {
        if (isDebugEnabled()) {
            if (msg != null || e != null) {
                // When msg is null the throwable's message is logged instead; when both are null
                // nothing is written.
                Log.d(TAG, msg == null ? e.getMessage() : msg, e);
            }
        }
    }

    public static void info(String msg) {
        info(msg, null);
    }

    public static void info(String msg, Throwable e) {
        if (msg != null || e != null) {
            Log.i(TAG, msg == null ? e.getMessage() : msg, e);
        }
    }

    public static void warn(String msg, Throwable e) {
        if (msg != null || e != null) {
            Log.w(TAG, msg == null ? e.getMessage() : msg, e);
        }
    }
}
