/*
 * A Robolectric test that drives the example game from start to finish and prints each result. It
 * starts StandInServer, sets up the activity, then goes through the user id, a guest login,
 * analytics events, a rewarded video, the offer wall, a Chartboost interstitial and a purchase.
 * Most of these steps finish on other threads or in callbacks posted to the main thread, so
 * waitFor polls a condition while draining the main looper between tries. At the end the activity
 * is taken through pause, stop and destroy.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calsario.channel.ChannelSQL;
import com.evsara.snsutils.AdHelperHola;
import com.evsara.snsutils.SNSChartBoostHelper;
import com.norbelor.account.HolaLogin;
import com.norbelor.sdk.HolaAnalysis;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * Runs the example game under Robolectric against the stand-in servers and prints what came back:
 * mvn -B test -Dtest=ExampleGameRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    /**
     * Checks the condition about every 10 ms for up to 10 seconds and idles the Robolectric main
     * looper each round, so that callbacks posted to the main thread run; otherwise they would
     * stay queued and the wait would time out.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no " + what + " after 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void print(String what, Object value) {
        System.out.println("[example] " + what + ": " + value);
    }

    @Test
    public void run() throws Exception {
        print("stand-in server", StandInServer.start());
        ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        ExampleGameActivity game = controller.get();

        // The user id is stored later by a background call, so it is polled; getFileData returns
        // "" until then.
        waitFor("user id", () -> !ChannelSQL.getFileData(game, "userId").isEmpty());
        print("user id", ChannelSQL.getFileData(game, "userId"));
        print("Amazon user", game.getCurrentUser());

        HolaLogin.guestLogin(game, "example-player-1");
        // The player id is the row that ChannelProvider writes from a successful account_login
        // answer.
        waitFor("player id", () -> !ChannelSQL.getFileData(game, "sql_key_account_player_id").isEmpty());
        print("player id", ChannelSQL.getFileData(game, "sql_key_account_player_id"));

        HolaAnalysis.log(game, "level_start");
        HolaAnalysis.log(game, "level_end", "3");
        HolaAnalysis.log(game, "shop_open", Map.of("tab", "coins"));
        HolaAnalysis.count(game, "session");
        // countRecord counts every row in EventTable.
        print("event rows", ChannelSQL.countRecord(game));

        AdHelperHola ads = AdHelperHola.getHelper();
        // showVideoAd is called only after isLoaded reports true.
        waitFor("video", ads::isLoaded);
        ads.showVideoAd();
        waitFor("video reward", () -> game.coins > 0);
        // One more second of looper time lets the dialog that follows the reward appear before its
        // message is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print("coins", game.coins);
        print("dialog", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // A one-element array lets the lambda pass the started Intent out; getNextStartedActivity
        // consumes each recorded start.
        Intent[] offerWall = new Intent[1];
        waitFor("offer wall", () -> {
            // showOfferWall is called again on each poll until some activity start has been
            // recorded.
            ads.showOfferWall();
            return (offerWall[0] = shadowOf(game).getNextStartedActivity()) != null;
        });
        print("screen opened", offerWall[0].getComponent().getClassName());
        print("Chartboost interstitial shown", SNSChartBoostHelper.getHelper().showChartBoostOffer());
        game.onBackPressed();

        game.iapManager.purchase("coins_100");
        // Idles the main looper once so that any purchase callback posted there runs before
        // boughtItems is checked.
        shadowOf(Looper.getMainLooper()).idle();
        print("purchase of coins_100 granted", game.boughtItems.contains("coins_100"));
        print("requests to the stand-in server", StandInServer.requests.size());

        // Finishes the lifecycle so that onStop and onDestroy reach the Chartboost and ad helpers.
        controller.pause().stop().destroy();
    }
}
