/*
 * Keeps the channel data in one SQLite database: string settings by key, an append-only event log
 * with autoincrement ids, and one counter for each event id and date. Every method gets the
 * database through db(), which keeps a single helper for the application context, so callers may
 * pass any Context. deleteMoreData trims events oldest first, and addCount creates a counter at 0
 * before it adds one.
 */
package com.calsario.channel;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The channel database: key-value settings (FileDataTable), the event rows and the per-day
 * counters.
 */
public class ChannelSQL {
	static final String DB_NAME = "channel.db";
	/**
	 * deleteMoreData keeps at most MAX_EVENTS - 1, i.e. 11999 rows.
	 */
	static final int MAX_EVENTS = 12000;

	/**
	 * The shared helper, replaced when a different application context comes in; only touched
	 * under db()'s lock.
	 */
	private static DbHelper sHelper;

	private static class DbHelper extends SQLiteOpenHelper {
		final Context context;

		DbHelper(Context context) {
			super(context, DB_NAME, null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE FileDataTable (key TEXT PRIMARY KEY, value TEXT)");
			db.execSQL("CREATE TABLE EventTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER,"
					+ " event_id TEXT, value TEXT, send_time INTEGER, type INTEGER, net_type INTEGER)");
			db.execSQL("CREATE TABLE CountTable (event_id TEXT, date INTEGER, count INTEGER,"
					+ " PRIMARY KEY (event_id, date))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static synchronized SQLiteDatabase db(Context context) {
		Context app = context.getApplicationContext();
		// The check uses the application context, so activities and services of one app share one
		// helper; getWritableDatabase reuses the database once it is open.
		if (sHelper == null || sHelper.context != app) {
			sHelper = new DbHelper(app);
		}
		return sHelper.getWritableDatabase();
	}

	/** The stored value, or "" when there is none. */
	public static String getFileData(Context context, String key) {
		Cursor c = db(context).rawQuery("SELECT value FROM FileDataTable WHERE key = ?", new String[] { key });
		try {
			// Both a missing row and a stored SQL NULL read as "".
			return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	public static void setFileData(Context context, String key, String value) {
		// INSERT OR REPLACE on the primary key overwrites any value already stored for the key.
		db(context).execSQL("INSERT OR REPLACE INTO FileDataTable (key, value) VALUES (?, ?)",
				new Object[] { key, value });
	}

	public static void insertEvent(Context context, long time, String eventId, String value, long sendTime,
			int type, int netType) {
		db(context).execSQL("INSERT INTO EventTable (time, event_id, value, send_time, type, net_type)"
				+ " VALUES (?, ?, ?, ?, ?, ?)", new Object[] { time, eventId, value, sendTime, type, netType });
	}

	public static int countRecord(Context context) {
		return (int) DatabaseUtils.queryNumEntries(db(context), "EventTable");
	}

	/** Deletes the oldest events so that fewer than MAX_EVENTS remain. */
	public static void deleteMoreData(Context context) {
		// e.g. 12005 rows give an excess of 6 and leave 11999; with 11999 rows or fewer nothing is
		// deleted.
		int excess = countRecord(context) - (MAX_EVENTS - 1);
		if (excess > 0) {
			// The lowest _id values are the oldest rows because the ids autoincrement.
			db(context).execSQL("DELETE FROM EventTable WHERE _id IN"
					+ " (SELECT _id FROM EventTable ORDER BY _id LIMIT ?)", new Object[] { excess });
		}
	}

	/** Adds one to the event's counter for that day. */
	public static void addCount(Context context, String eventId, long date) {
		SQLiteDatabase db = db(context);
		// INSERT OR IGNORE adds the row at 0 only when the (event_id, date) pair is new, so the
		// UPDATE then always finds exactly one row; e.g. three calls for one event and day leave a
		// count of 3.
		db.execSQL("INSERT OR IGNORE INTO CountTable (event_id, date, count) VALUES (?, ?, 0)",
				new Object[] { eventId, date });
		db.execSQL("UPDATE CountTable SET count = count + 1 WHERE event_id = ? AND date = ?",
				new Object[] { eventId, date });
	}
}
