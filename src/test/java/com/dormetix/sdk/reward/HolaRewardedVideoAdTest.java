/*
 * Tests the shared rewarded video ad under Robolectric against StandInServer. Loading asks the
 * server's ad unit id path; showing runs opened, started and the reward only after the server's
 * on_reward path confirms it, then closes and preloads the next ad. The tests also cover a refused
 * reward (5003), the one silent retry of a failed load, loading with a given ad unit id, the error
 * reason strings, and the defaults of device info with no context.
 */
package com.dormetix.sdk.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dormetix.sdk.reward.internal.DeviceInfo;
import com.dormetix.sdk.reward.internal.RewardUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class HolaRewardedVideoAdTest {
    /**
     * Request paths whose hits the tests count and read parameters from.
     */
    private static final String AD_UNIT_ID = "/single_game/reward.php/ad_unit_id";
    private static final String ON_REWARD = "/single_game/reward.php/on_reward";

    private Activity activity;
    private HolaRewardedVideoAd ad;
    /**
     * Synchronized because the listener may be called off the test thread.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * Records the thread that each failure callback ran on.
     */
    private final List<Thread> failedOn = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The instance is shared, so each test sets a new listener on the same object.
        ad = HolaMobileAds.getRewardedVideoAdInstance(activity);
        ad.setRewardedVideoAdListener(new HolaRewardedVideoAdListener() {
            public void onRewardedVideoAdLoaded() {
                heard.add("loaded");
            }

            public void onRewardedVideoAdOpened() {
                heard.add("opened");
            }

            public void onRewardedVideoStarted() {
                heard.add("started");
            }

            public void onRewardedVideoAdClosed() {
                heard.add("closed");
            }

            public void onRewarded(HolaRewardItem item) {
                heard.add("rewarded " + item.getType() + " " + item.getAmount());
            }

            public void onRewardedVideoAdLeftApplication() {
                heard.add("left");
            }

            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                heard.add("failed " + errorCode);
                failedOn.add(Thread.currentThread());
            }
        });
    }

    private void loadFromServer() throws InterruptedException {
        ad.loadAd();
        Host.await("loaded", () -> heard.contains("loaded"));
    }

    @Test
    public void loadAsksTheServerForTheAdUnitIdOfOneSharedAd() throws Exception {
        // Another activity gets the same instance back, so only one rewarded ad exists.
        assertSame(ad, HolaMobileAds.getRewardedVideoAdInstance(Robolectric.buildActivity(Activity.class).get()));
        loadFromServer();
        assertTrue(ad.isLoaded());
        // The load request carries the package name as __pkg.
        assertEquals(activity.getPackageName(), StandInServer.requestsTo(AD_UNIT_ID).get(0).params.get("__pkg"));
    }

    @Test
    public void showRewardsWhatTheServerConfirmedThenPreloadsTheNext() throws Exception {
        loadFromServer();
        // Set before show so that the reward request carries it as __gamekey.
        ad.setGamekey("g7");
        ad.show();
        Host.await("reward", () -> heard.contains("rewarded coins 10"));
        // The reward arrives only after the server confirms it, so it comes after started.
        assertEquals(List.of("loaded", "opened", "started", "rewarded coins 10"), heard);
        assertEquals("g7", StandInServer.requestsTo(ON_REWARD).get(0).params.get("__gamekey"));

        // Advancing the main looper by one second lets the close be posted; closed becomes the
        // fifth event, at index 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("closed", heard.get(4));
        // A second loaded at index 5 shows that the next ad was preloaded after the close.
        Host.await("next ad", () -> heard.lastIndexOf("loaded") == 5);
        assertTrue(ad.isLoaded());
        List<String> events = new ArrayList<>();
        // Each row's first column is an event name; the set must hold the load, show, video start,
        // reward and close events.
        for (String[] row : Host.events(activity)) {
            events.add(row[0]);
        }
        assertTrue(events.containsAll(List.of("_RDA_LOAD", "_RDA_LOADOK", "_RDA_SHOW", "_RDA_SHOWOK",
                "_RDA_VSTART", "_RDA_REWARD", "_RDA_REWARDOK", "_RDA_CLOSE")));
    }

    @Test
    public void aRewardTheServerRefusesFailsWith5003() throws Exception {
        loadFromServer();
        StandInServer.refuse(ON_REWARD);
        ad.show();
        Host.await("failure", () -> heard.contains("failed 5003"));
        assertTrue(heard.stream().noneMatch(e -> e.startsWith("rewarded")));
        // A refused reward is reported as failure 5003, gives no reward and is not asked for
        // again.
        assertEquals(1, StandInServer.requestsTo(ON_REWARD).size());
    }

    @Test
    public void aFailedLoadIsRetriedOnceSilentlyAndAGivenIdIsUsed() throws Exception {
        StandInServer.refuse(AD_UNIT_ID);
        ad.loadAd();
        Host.await("failure", () -> heard.contains("failed 0"));
        assertEquals(List.of("failed 0"), heard);
        // Exactly one failure is reported, and it is delivered on the test's own thread.
        assertEquals(List.of(Thread.currentThread()), failedOn);
        // Two requests: the failed one plus one silent retry whose failure is not reported
        // separately.
        assertEquals(2, StandInServer.requestsTo(AD_UNIT_ID).size());

        ad.loadAd("ca-app-pub-own/1");
        Host.await("loaded", () -> heard.contains("loaded"));
        // A caller-given ad unit id loads without asking the server, so the count stays at 2.
        assertEquals(2, StandInServer.requestsTo(AD_UNIT_ID).size());
        // an empty id fails at the ad network, the silent retry asks the server
        StandInServer.reset();
        heard.clear();
        ad.loadAd("");
        Host.await("loaded", () -> heard.contains("loaded"));
        assertEquals(List.of("loaded"), heard);
        // The empty id's failure is not reported; one server request fetches an id and the load
        // then succeeds.
        assertEquals(1, StandInServer.requestsTo(AD_UNIT_ID).size());
    }

    @Test
    public void errorReasonsAndDebug() {
        assertEquals("Internal error", HolaMobileAds.getErrorReason(0));
        assertEquals("Invalid request", HolaMobileAds.getErrorReason(1));
        assertEquals("Network Error", HolaMobileAds.getErrorReason(2));
        assertEquals("No fill", HolaMobileAds.getErrorReason(3));
        // Codes outside 0 to 3 fall back to a message that includes the number.
        assertEquals("Unexpected error code: 5003", HolaMobileAds.getErrorReason(5003));
        HolaMobileAds.openDebug();
        assertTrue(RewardUtils.isDebug());
        // With a null context, DeviceInfo's getters hit an exception on the missing context and
        // catch it, so getVersionCode returns 0 and getVersionName returns "".
        DeviceInfo.init(null); // no context: the versions fall back to 0 and ""
        // The appended query holds those defaults as __ver_code=0 and an empty __ver_name.
        assertTrue(RewardUtils.appendDeviceInfo("https://a.example/").contains("&__ver_code=0&__ver_name=&"));
    }
}
