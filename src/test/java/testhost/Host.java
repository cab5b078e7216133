package testhost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** What the tests share: a fresh stand-in server log, fresh singletons, and waiting. */
public final class Host {

    /** Starts the stand-in server, forgets its log and the SDK's process-wide instances. */
    public static void start() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        clear("com.calsario.channel.ChannelS", "sInstance");
        clear("com.dormetix.sdk.reward.internal.RewardedVideoManager", "instance");
        clear("com.evsara.snsutils.AdHelperHola", "sHelper");
        clear("com.evsara.snsutils.SNSChartBoostHelper", "sHelper");
        clear("com.evsara.snsutils.SNSConfigManager", "sManager");
    }

    private static void clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The event table's rows as {event_id, value, type, time}, oldest first. */
    public static List<String[]> events(Context app) {
        List<String[]> rows = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("channel.db").getPath(), null, 0);
        try (Cursor c = db.rawQuery("SELECT event_id, value, type, time FROM EventTable ORDER BY _id", null)) {
            while (c.moveToNext()) {
                rows.add(new String[] { c.getString(0), c.getString(1), c.getString(2), c.getString(3) });
            }
        } finally {
            db.close();
        }
        return rows;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
