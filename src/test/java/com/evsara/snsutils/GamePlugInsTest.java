/*
 * Tests the helpers a game reaches through SNSConfigManager: AdHelperHola's video, offer-wall and
 * analysis-log calls, and SNSChartBoostHelper's session and interstitial calls. Each test builds a
 * plain Activity and initialises SNSConfigManager with a fresh Game. The Game's info map supplies
 * configured values, and its counters record coins and GL-thread tasks. Ad loads go through
 * StandInServer and stored event rows are read with Host.events. Timed behaviour is driven by
 * idling the main looper. Both helpers come from getHelper, so the tests also re-initialise them
 * for a recreated activity after onDestroy.
 */
package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calsario.channel.Php2EncryptOperate;
import com.dormetix.sdk.deliveryad.DeliveryAdActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class GamePlugInsTest {
    /**
     * Path on StandInServer that video ads are loaded from. Tests count requests to it to see how
     * many loads were made.
     */
    private static final String AD_UNIT_ID = "/single_game/reward.php/ad_unit_id";

    /** The game's part: coins, its GL thread's tasks and its system info. */
    static class Game implements SNSGameDataListener {
        /**
         * Answers for getSystemInfoValue. A key not put here yields null, so tests add
         * kHolaVideoRewardValue or the ChartBoost ids to change configuration.
         */
        final Map<String, String> info = new HashMap<>();
        /**
         * Product ids passed to onBuyIAPItem, in call order. AmazonPurchaseTest checks that this
         * stays empty.
         */
        final List<String> bought = new ArrayList<>();
        int coins;
        /**
         * Counts tasks handed to runOnGLThread. Each task runs at once on the calling thread, so
         * the count shows how often a helper took that path.
         */
        int glTasks;

        public void runOnGLThread(Runnable task) {
            glTasks++;
            task.run();
        }

        public int getIAPItemPriceInt(String productId) {
            // Every product costs 99, which is the price the Amazon verification request is
            // expected to carry.
            return 99;
        }

        public void onBuyIAPItem(String productId, int status, String receipt) {
            bought.add(productId);
        }

        public void addGameResource(int type, int amount) {
            // Only resource type 1 counts as coins; other types are ignored.
            if (type == 1) {
                coins += amount;
            }
        }

        public String getSystemInfoValue(String key) {
            return info.get(key);
        }
    }

    private Activity activity;
    private final Game game = new Game();
    private AdHelperHola helper;

    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SNSConfigManager.getConfigManager().init(activity, game);
        helper = AdHelperHola.getHelper();
    }

    /**
     * Event rows stored for the activity, minus those whose event id starts with "_RDA`, leaving
     * only the rows the tests assert on.
     */
    private List<String[]> gameEvents() {
        List<String[]> rows = new ArrayList<>();
        for (String[] row : Host.events(activity)) {
            if (!row[0].startsWith("_RDA")) {
                rows.add(row);
            }
        }
        return rows;
    }

    @Test
    public void initLoadsOnceAndTheOfferWallShowsTheInterstitial() throws Exception {
        // showOfferWall before init has no effect that the later checks see. A second init must
        // not start a second load, as the single ad-unit request shows.
        helper.showOfferWall();
        helper.init(activity);
        helper.init(activity);
        Host.await("video", () -> helper.isLoaded());
        assertEquals(1, StandInServer.requestsTo(AD_UNIT_ID).size());
        Intent[] shown = new Intent[1];
        // The interstitial may not be ready at once, so the offer wall is shown repeatedly until
        // an activity starts. shown keeps that intent for the checks, which also expect one
        // /interstitial request in all.
        Host.await("offer wall", () -> {
            helper.showOfferWall();
            return (shown[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        assertEquals(DeliveryAdActivity.class.getName(), shown[0].getComponent().getClassName());
        assertEquals(1, StandInServer.requestsTo("/interstitial").size());

        helper.onDestroy(); // the activity is recreated
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        // After onDestroy, init with the new activity must let the offer wall start an activity
        // from the recreated one.
        helper.init(recreated);
        Host.await("offer wall of the new activity", () -> {
            helper.showOfferWall();
            return shadowOf(recreated).getNextStartedActivity() != null;
        });
    }

    @Test
    public void aVideoRewardGivesTheConfiguredCoinsOnTheGlThread() throws Exception {
        helper.init(activity);
        Host.await("video", () -> helper.isLoaded());
        helper.showVideoAd();
        // The reward arrives through runOnGLThread exactly once and, with kHolaVideoRewardValue
        // unset, is 100000 coins. A dialog announces it, and an AD_COINS row stores the amount
        // encrypted.
        Host.await("coins", () -> game.coins > 0);
        assertEquals(100000, game.coins);
        assertEquals(1, game.glTasks);
        assertEquals("You just received 100000 coins!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        String[] logged = gameEvents().get(0);
        assertEquals("AD_COINS", logged[0]);
        assertEquals("100000", Php2EncryptOperate.deencryptByte(logged[1]));

        // The reward value is read again for the next reward. After the video closes and reloads,
        // 2500 is added, taking coins from 100000 to 102500.
        game.info.put("kHolaVideoRewardValue", "2500");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the video is closed
        Host.await("next video", () -> helper.isLoaded());
        helper.showVideoAd();
        Host.await("coins", () -> game.coins > 100000);
        assertEquals(102500, game.coins);
    }

    @Test
    public void aFailedVideoLoadIsRetriedAfterThreeMinutes() throws Exception {
        // With the ad unit refused, init makes two attempts and then stops. After reset, no
        // request comes by 179 seconds of looper time, but the load succeeds after 180.
        StandInServer.refuse(AD_UNIT_ID);
        helper.init(activity);
        Host.await("two failures", () -> StandInServer.requestsTo(AD_UNIT_ID).size() == 2);
        StandInServer.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertTrue(StandInServer.requestsTo(AD_UNIT_ID).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.await("video", () -> helper.isLoaded());
    }

    @Test
    public void analysisLogTakesThreeTypesAndRefusesEmptyKeys() throws Exception {
        helper.init(activity);
        // Type 0 stores the key alone, type 1 the value, and type 2 a map parsed from the fourth
        // argument. An empty key, an empty type-1 value, or a type-2 string that yields no map is
        // dropped, so the seven calls give three rows.
        helper.HolaAnalysisLog(0, "lvl_start", "", "");
        helper.HolaAnalysisLog(0, "", "", "");
        helper.HolaAnalysisLog(1, "lvl", "3", "");
        helper.HolaAnalysisLog(1, "lvl", "", "");
        helper.HolaAnalysisLog(2, "buy", "", "item:sword`price:30");
        helper.HolaAnalysisLog(2, "", "", "item:sword");
        helper.HolaAnalysisLog(2, "buy", "", "no map");
        List<String[]> rows = gameEvents();
        assertEquals(3, rows.size());
        assertEquals("lvl_start", rows.get(0)[0]);
        assertEquals("3", Php2EncryptOperate.deencryptByte(rows.get(1)[1]));
        // The parsed map is stored as a one-element JSON array of an object with string values,
        // encrypted.
        assertEquals("[{\"item\":\"sword\",\"price\":\"30\"}]", Php2EncryptOperate.deencryptByte(rows.get(2)[1]));

        // transStringToMap splits on backquotes and then colons. "a:1`b`c:3" gives a=1, a key b
        // mapped to null, and c=3, while "a=1" gives null instead of a map.
        Map<String, String> map = AdHelperHola.transStringToMap("a:1`b`c:3");
        assertEquals("1", map.get("a"));
        assertNull(map.get("b"));
        assertTrue(map.containsKey("b"));
        assertEquals("3", map.get("c"));
        assertNull(AdHelperHola.transStringToMap("a=1"));
    }

    @Test
    public void chartboostRunsOnlyWithItsIdsAndLogsItsCallbacks() {
        SNSChartBoostHelper chartboost = SNSChartBoostHelper.getHelper();
        // Without kChartBoostAppID and kChartBoostAppSig, the session shows no offer and
        // backPressed consumes nothing, and the lifecycle calls log no callbacks.
        chartboost.initSession(activity);
        assertFalse(chartboost.showChartBoostOffer());
        assertFalse(chartboost.backPressed());
        chartboost.onStart();
        chartboost.onStop();
        chartboost.onDestroy();

        game.info.put("kChartBoostAppID", "cb-app");
        game.info.put("kChartBoostAppSig", "cb-sig");
        // With both ids set, the cached interstitial shows once. backPressed returns true once,
        // while it is open, and a second show in a row returns false.
        chartboost.initSession(activity);
        chartboost.onStart();
        assertTrue(chartboost.showChartBoostOffer());
        assertTrue(chartboost.backPressed());
        assertFalse(chartboost.backPressed());
        assertFalse(chartboost.showChartBoostOffer());
        chartboost.showPopupOffer();
        chartboost.onStop();
        chartboost.onDestroy();
        chartboost.initSession(Robolectric.buildActivity(Activity.class).setup().get()); // recreated
        assertTrue(chartboost.showChartBoostOffer());
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SNSChartBoostHelper")) {
            logged.add(item.msg);
        }
        // Expects three cache-and-show rounds under the Default location in the session order
        // above, the first two ending in a dismissal.
        assertEquals(List.of("didCacheInterstitial Default", "didShowInterstitial Default",
                "didDismissInterstitial Default", "didCacheInterstitial Default", "didShowInterstitial Default",
                "didDismissInterstitial Default", "didCacheInterstitial Default", "didShowInterstitial Default"), logged);
    }
}
