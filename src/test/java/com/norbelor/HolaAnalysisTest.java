/*
 * Tests HolaAnalysis start-up and event storage, reading results back through ChannelSQL file
 * data, ChannelS and the channel.db SQLite file. init fetches a user id and a key configuration
 * from StandInServer. log writes encrypted, typed rows into EventTable with times shifted by the
 * stored correction. A key configuration can keep an event out, EventTable is capped at 12000
 * rows, and count and setExtra write CountTable and ext_key. Tests seed state with
 * ChannelSQL.setFileData or direct SQL before calling HolaAnalysis.
 */
package com.norbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calsario.channel.ChannelS;
import com.calsario.channel.ChannelSQL;
import com.calsario.channel.Php2EncryptOperate;
import com.calsario.channel.Util;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.norbelor.sdk.HolaAnalysis;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class HolaAnalysisTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void initStoresIdsKeyConfigAndConfig() throws Exception {
        HolaAnalysis.init(app, "prod1", "chan1");
        // init returns before its answers are stored, so the test waits until both the user id and
        // the correction time have been written.
        Host.await("user id and key config", () -> !ChannelSQL.getFileData(app, "userId").isEmpty()
                && !ChannelSQL.getFileData(app, "correction_time").isEmpty());

        ChannelS channel = ChannelS.getInstance();
        // The Play services advertising id is the one ChannelS reports and the one sent, together
        // with product_id, to /channel/user_id.
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        assertEquals(adId, channel.getAdvertisingId(app));
        StandInServer.Request userCall = StandInServer.requestsTo("/channel/user_id").get(0);
        assertEquals(adId, userCall.params.get("advertising_id"));
        assertEquals("prod1", userCall.params.get("product_id"));
        assertTrue(channel.getUserId(app).startsWith("u"));
        assertEquals("prod1", channel.getProductId(app));
        assertEquals("chan1", ChannelSQL.getFileData(app, "channelId"));
        assertEquals(1, channel.getVersionCode(app));
        // The key configuration stores the checkin key and a sql_keys map whose debug_trace entry
        // is "0,0,0`. The stored correction is under one minute either way.
        assertEquals("_CI", ChannelSQL.getFileData(app, "checkin_key"));
        assertEquals("0,0,0", Util.parserToHashMap(ChannelSQL.getFileData(app, "sql_keys")).get("debug_trace"));
        assertTrue(Math.abs(Util.getCorrectionTime(app)) < 60_000);
        // hola.conf's pinfo
        assertEquals("house", channel.getPromotionId(app));
        assertEquals("default", channel.getPromotionSubc(app));
    }

    @Test
    public void logStoresEncryptedTypedRowsShiftedByTheCorrection() throws Exception {
        // A correction of -3600000 ms moves every stored time one hour back, so each row's time
        // must be within 10 seconds of now minus 3600000.
        ChannelSQL.setFileData(app, "correction_time", "-3600000");
        long expected = System.currentTimeMillis() - 3_600_000;
        HolaAnalysis.log(app, "start");
        HolaAnalysis.log(app, "level", "7");
        HolaAnalysis.log(app, "buy", Collections.singletonMap("item", "sword"));
        HolaAnalysis.log(app, "team", List.<Map<String, String>>of(Map.of("a", "1"), Map.of("b", "2")));

        // Column 1 holds the value and column 2 the type. A key alone stores an empty value with
        // type 3, a string type 4, and one map type 5 as a one-element JSON array. A list of maps
        // becomes a JSON array of its objects. Non-empty values are encrypted, not plain text.
        List<String[]> rows = Host.events(app);
        assertEquals(4, rows.size());
        assertEquals("", rows.get(0)[1]);
        assertEquals("3", rows.get(0)[2]);
        assertFalse("7".equals(rows.get(1)[1]));
        assertEquals("7", Php2EncryptOperate.deencryptByte(rows.get(1)[1]));
        assertEquals("4", rows.get(1)[2]);
        JSONArray one = new JSONArray(Php2EncryptOperate.deencryptByte(rows.get(2)[1]));
        assertEquals("sword", one.getJSONObject(0).getString("item"));
        assertEquals("5", rows.get(2)[2]);
        JSONArray two = new JSONArray(Php2EncryptOperate.deencryptByte(rows.get(3)[1]));
        assertEquals("2", two.getJSONObject(1).getString("b"));
        for (String[] row : rows) {
            assertTrue(Math.abs(Long.parseLong(row[3]) - expected) < 10_000);
        }
    }

    @Test
    public void eventsClosedByTheKeyConfigAreNotStored() {
        // Each sql_keys value is three comma-separated numbers. "0,0,0" keeps debug_trace out for
        // both value kinds, while "1,60,1" lets level through, so one row remains.
        ChannelSQL.setFileData(app, "sql_keys", "{\"debug_trace\": \"0,0,0\", \"level\": \"1,60,1\"}");
        HolaAnalysis.log(app, "debug_trace", "x");
        HolaAnalysis.log(app, "debug_trace", Collections.singletonMap("k", "v"));
        HolaAnalysis.log(app, "level", "2");
        List<String[]> rows = Host.events(app);
        assertEquals(1, rows.size());
        assertEquals("level", rows.get(0)[0]);
    }

    @Test
    public void atTwelveThousandRowsTheOldestAreTrimmed() {
        assertEquals(0, ChannelSQL.countRecord(app));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("channel.db").getPath(), null, 0);
        // Inserts 12000 rows straight into EventTable, with times 1 to 12000, ids old1 to
        // old12000, empty values and type 3.
        db.execSQL("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 12000)"
                + " INSERT INTO EventTable (time, event_id, value, send_time, type, net_type)"
                + " SELECT i, 'old' || i, '', 0, 3, 0 FROM n");
        db.close();
        // Logging one more event at the cap removes the oldest row, old1. The table keeps 12000
        // rows, running from old2 to newest.
        HolaAnalysis.log(app, "newest");
        List<String[]> rows = Host.events(app);
        assertEquals(12000, rows.size());
        assertEquals("old2", rows.get(0)[0]);
        assertEquals("newest", rows.get(11999)[0]);
    }

    @Test
    public void countAddsUpPerDayAndExtraIsStoredAsJson() throws Exception {
        // Two counts of open on one day add up to one CountTable row with count 2 and
        // Util.getDate() as its date. The empty event id stores no row.
        HolaAnalysis.count(app, "open");
        HolaAnalysis.count(app, "open");
        HolaAnalysis.count(app, "");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("channel.db").getPath(), null, 0);
        try (Cursor c = db.rawQuery("SELECT event_id, date, count FROM CountTable", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("open", c.getString(0));
            assertEquals(Util.getDate(), c.getLong(1));
            assertEquals(2, c.getInt(2));
        } finally {
            db.close();
        }
        // setExtra stores the map as a JSON object under ext_key.
        HolaAnalysis.setExtra(app, Collections.singletonMap("vip", "3"));
        assertEquals("3", new JSONObject(ChannelSQL.getFileData(app, "ext_key")).getString("vip"));
    }
}
