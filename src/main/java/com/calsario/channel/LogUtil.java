/*
 * Thin wrappers over android.util.Log that drop every message unless Constants.sOpenLog is set; a
 * null message is logged as "null".
 */
package com.calsario.channel;

import android.util.Log;

/**
 * Logs only while Constants.sOpenLog is on.
 */
public class LogUtil {

	public static void v(String tag, String msg) {
		if (Constants.sOpenLog) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (Constants.sOpenLog) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
