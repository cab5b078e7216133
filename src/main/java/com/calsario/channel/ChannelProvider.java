/*
 * A content provider whose only working operation is insert: the ContentValues entry "call" names
 * a server request, which is queued on a background thread while insert returns the given uri at
 * once. runCall builds the form fields for that request from ChannelS and the stored settings in
 * ChannelSQL. post sends them to SERVER plus the request name, and the "data" object of a
 * successful answer is written back through ChannelS or ChannelSQL. Each queued request, with its
 * writes, finishes before the next one starts. query, getType, delete and update do nothing.
 */
package com.calsario.channel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the server calls that ChannelS asks for by inserting a "call" value into FileDataTable.
 * Calls run in order on one background thread.
 */
public class ChannelProvider extends ContentProvider {
	private static final String TAG = "Channel_Provider";
	/**
	 * Base URL; the request name is appended, e.g. call_user_id posts to SERVER + "user_id".
	 */
	private static final String SERVER = "https://ssl08.sdk-server.example/channel/";
	/**
	 * Static, so all provider instances share one thread and queued calls never overlap.
	 */
	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

	@Override
	public boolean onCreate() {
		// Nothing to prepare; ChannelSQL opens the database when it is first used.
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// A null ContentValues or a missing or empty "call" queues nothing, but the uri is still
		// returned.
		final String call = values == null ? null : values.getAsString("call");
		// Read on the caller's thread and captured for the background task.
		final Context context = getContext();
		if (!TextUtils.isEmpty(call)) {
			sExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Any Throwable, such as a failed advertising id lookup or malformed JSON, is
					// caught and only logged, and only when logging is on.
					try {
						runCall(context, call);
					} catch (Throwable e) {
						LogUtil.d(TAG, call + " failed: " + e);
					}
				}
			});
		}
		return uri;
	}

	private static void runCall(Context context, String call) throws Exception {
		ChannelS channelS = ChannelS.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		// Read once up front; it is "" when no user id is stored yet and is sent as it is.
		String userId = ChannelSQL.getFileData(context, "userId");
		if ("call_user_id".equals(call)) {
			// getAdvertisingIdInfo blocks and must not run on the main thread, which holds here.
			// The id and the limit-tracking flag are stored before the request is built, so
			// opt_out below reads back the stored 1 or 0.
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
			channelS.setAdvertisingId(context, info.getId());
			channelS.setOptOutEnabled(context, info.isLimitAdTrackingEnabled() ? 1 : 0);
			params.put("product_id", channelS.getProductId(context));
			params.put("channel_id", channelS.getChannelId(context));
			params.put("version_code", String.valueOf(channelS.getVersionCode(context)));
			params.put("package_name", context.getPackageName());
			params.put("android_id", Util.getADWId(context));
			params.put("advertising_id", info.getId());
			params.put("opt_out", String.valueOf(channelS.getOptOutEnabled(context)));
			params.put("checkin_key", channelS.getCheckinKey(context));
			// Only a successful answer (code 0) sets the user id; on any failure the stored value
			// is left as it was.
			JSONObject data = post("user_id", params);
			if (data != null) {
				channelS.setUserId(context, data.optString("user_id"));
			}
		} else if ("call_get_key_config".equals(call)) {
			params.put("product_id", channelS.getProductId(context));
			params.put("channel_id", channelS.getChannelId(context));
			params.put("version_code", String.valueOf(channelS.getVersionCode(context)));
			params.put("user_id", userId);
			JSONObject data = post("key_config", params);
			if (data != null) {
				ChannelSQL.setFileData(context, "sql_keys", data.optString("sql_keys"));
				if (data.has("time")) {
					// The server's time minus the local clock, read back by
					// Util.getCorrectionTime; e.g. a server time of 1000500 against a local
					// 1000000 stores 500.
					long correction = data.getLong("time") - System.currentTimeMillis();
					ChannelSQL.setFileData(context, "correction_time", String.valueOf(correction));
				}
			}
		} else if ("call_account_login".equals(call)) {
			// Each field comes from the row named sql_key_account_ plus the field, e.g.
			// sql_key_account_open_id; a missing row sends "".
			for (String key : new String[] { "game_key", "type", "open_id", "open_token" }) {
				params.put(key, ChannelSQL.getFileData(context, "sql_key_account_" + key));
			}
			params.put("user_id", userId);
			JSONObject data = post("account_login", params);
			if (data != null) {
				ChannelSQL.setFileData(context, "sql_key_account_player_id", data.optString("player_id"));
				ChannelSQL.setFileData(context, "sql_key_account_game_player_id", data.optString("game_player_id"));
			}
		} else if ("call_appsflyer".equals(call)) {
			params.put("user_id", userId);
			params.put("product_id", channelS.getProductId(context));
			params.put("promotion_id", channelS.getPromotionId(context));
			params.put("channel_id", channelS.getChannelId(context));
			params.put("referrer", channelS.getReffer(context));
			params.put("sub_click_id", channelS.getPromoteSubClickId(context));
			// The answer is not used.
			post("appsflyer", params);
		}
	}

	/** The answer's "data" when its code is 0, else null. */
	private static JSONObject post(String name, Map<String, String> params) throws JSONException {
		// HttpClientUtils.post returns null on any transport failure, which the empty check below
		// also catches.
		String body = HttpClientUtils.post(SERVER + name, params);
		LogUtil.d(TAG, name + ": " + body);
		if (TextUtils.isEmpty(body)) {
			return null;
		}
		JSONObject json = new JSONObject(body);
		// A missing or non-numeric code counts as -1, so both {"code":1,"data":{}} and {"data":{}}
		// give null. A body that is not JSON makes the JSONObject constructor throw JSONException
		// to runCall's caller.
		return json.optInt("code", -1) == 0 ? json.optJSONObject("data") : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
