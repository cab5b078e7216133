/*
 * Handles an install-referrer broadcast by storing its raw "referrer" extra and, when the decoded
 * text holds a pid_c pair, that pair's value; a missing or empty extra stores nothing.
 */
package com.calsario.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.net.URLDecoder;

/**
 * Stores the install referrer under "reffer" as received, and its pid_c parameter under "pid_c".
 */
public class ReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (TextUtils.isEmpty(referrer)) {
			return;
		}
		ChannelSQL.setFileData(context, "reffer", referrer);
		// The text is URL-decoded before it is split, so an encoded & also separates pairs; when
		// several pid_c pairs occur, the last one is kept.
		for (String pair : URLDecoder.decode(referrer).split("&")) {
			if (pair.startsWith("pid_c=")) {
				ChannelSQL.setFileData(context, "pid_c", pair.substring("pid_c=".length()));
			}
		}
	}
}
