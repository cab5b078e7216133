/*
 * Static helpers for the channel code: the provider Uri, lenient number parsing, today's date as a
 * yyyyMMdd number, reading the sql_keys event config and its comma-separated fields, JSON text
 * built from maps, asset text and a few device values. The parsing helpers return 0, "" or an
 * empty map on bad input instead of throwing.
 */
package com.calsario.channel;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util {

	/** content://<package>.channel/<table>, served by ChannelProvider. */
	public static Uri getUri(Context context, String table) {
		return Uri.parse("content://" + context.getPackageName() + ".channel/" + table);
	}

	/** The int, or 0 when null, empty or not a number. */
	public static int parseInt(String s) {
		try {
			// The text is trimmed first, so " 42 " gives 42; a null string throws inside the try
			// and gives 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Today as yyyyMMdd. */
	public static long getDate() {
		// Locale.US keeps the digits ASCII whatever the device locale, so the text always parses
		// as a number; the default time zone decides the day.
		return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
	}

	/**
	 * The "sql_keys" config, {eventId: "open,sendTime,net"}, as a map; empty for empty or bad text.
	 */
	public static HashMap<String, String> parserToHashMap(String s) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(s);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString turns values that are not strings into text, so a number or a nested
				// object is stored as its JSON text.
				map.put(key, json.optString(key));
			}
		} catch (Exception e) {
			// empty or bad config: no entries
		}
		return map;
	}

	/**
	 * Splits on commas and trims each field; e.g. "1, 300 ,2" gives "1", "300" and "2" for indexes
	 * 0 to 2, and index 3 gives "".
	 */
	private static String field(String sdata, int index) {
		if (TextUtils.isEmpty(sdata)) {
			return "";
		}
		String[] fields = sdata.split(",");
		return index < fields.length ? fields[index].trim() : "";
	}

	/** An event is recorded unless its entry's first field is other than 1. */
	public static boolean getOpen(String sdata) {
		// An event with no entry counts as on; "0,0,0" does not.
		return TextUtils.isEmpty(sdata) || "1".equals(field(sdata, 0));
	}

	/**
	 * e.g. "1,300,2" gives 300; a missing or non-numeric second field gives 0.
	 */
	public static long getSendTime(String sdata) {
		try {
			return Long.parseLong(field(sdata, 1));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * e.g. "1,300,2" gives 2; a missing third field gives 0.
	 */
	public static int getNet(String sdata) {
		return parseInt(field(sdata, 2));
	}

	public static long getCorrectionTime(Context context) {
		try {
			// The offset that ChannelProvider stores from the key_config answer; it is 0 until one
			// has been stored, because "" does not parse.
			return Long.parseLong(ChannelSQL.getFileData(context, "correction_time"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String getStringByMap(Map<String, String> map) {
		return new JSONObject(map).toString();
	}

	/**
	 * One JSON object per map, in list order.
	 */
	public static String getStringByMaps(List<Map<String, String>> list) {
		JSONArray array = new JSONArray();
		for (Map<String, String> map : list) {
			array.put(new JSONObject(map));
		}
		return array.toString();
	}

	/** The asset's text, or "" when it is missing. */
	public static String loadFromAssetsFile(String name, Resources resources) {
		try {
			InputStream in = resources.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 1024-byte chunks and decodes the whole asset as UTF-8 only at the end, so
			// multi-byte characters split across chunks come out whole.
			byte[] buff = new byte[1024];
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			// 0 when the package info cannot be read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getADWId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null, which is returned as "".
		return id == null ? "" : id;
	}
}
