/*
 * Static logging front end that writes every message under one fixed tag. The warning, error and
 * info levels always log; the debug level logs only when isDebug() allows it.
 */
package com.dormetix.sdk.deliveryad;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class L {
    public static final String LOG_TAG = "AD_DELIVERY_1.0.3";
    /**
     * Set by setDebug or by the one-time file check in isDebug. Example: setDebug(false) called
     * before the first isDebug() is overridden to true if the file exists, but the same call made
     * afterwards sticks.
     */
    private static boolean debug = false;
    private static boolean debugFileChecked = false;

    public static void d(String msg) {
        d(msg, null);
    }

    public static void d(String msg, Throwable e) {
        // Either argument may be null. When msg is null, e must be non-null, so its message is
        // logged instead; when both are null, nothing is written.
        if ((isDebug()) && ((msg != null) || (e != null)))
            Log.d(LOG_TAG, msg == null ? e.getMessage() : msg, e);
    }

    public static void d(Throwable e) {
        d(null, e);
    }

    public static void e(String msg) {
        e(msg, null);
    }

    public static void e(String msg, Throwable e) {
        if ((msg != null) || (e != null))
            Log.e(LOG_TAG, msg == null ? e.getMessage() : msg, e);
    }

    public static void e(Throwable e) {
        e(null, e);
    }

    public static void i(String msg) {
        i(msg, null);
    }

    public static void i(String msg, Throwable e) {
        if ((msg != null) || (e != null))
            Log.i(LOG_TAG, msg == null ? e.getMessage() : msg, e);
    }

    public static void i(Throwable e) {
        i(null, e);
    }

    /**
     * Returns {@code true} if debug is enabled.
     *
     * <p>Debug is enabled by {@link #setDebug(boolean)} or by a file named
     * "hola_debug" in the external storage directory, which is checked once.
     *
     * @return {@code true} if the debug is enabled
     */
    public static boolean isDebug() {
        if (!debugFileChecked) {
            try {
                File debugFile = new File(Environment.getExternalStorageDirectory(), "hola_debug");
                if (debugFile.exists()) {
                    debug = true;
                    i("use debug mode by debug file " + debugFile.getAbsolutePath());
                }
            } catch (Throwable t) {

            }
            debugFileChecked = true;
        }
        return debug;
    }

    public static void setDebug(boolean d) {
        debug = d;
    }

    public static void w(String msg) {
        w(msg, null);
    }

    public static void w(String msg, Throwable e) {
        if ((msg != null) || (e != null))
            Log.w(LOG_TAG, msg == null ? e.getMessage() : msg, e);
    }

    public static void w(Throwable e) {
        w(null, e);
    }
}
