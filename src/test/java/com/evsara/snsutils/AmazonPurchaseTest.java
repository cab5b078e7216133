/*
 * Drives the Amazon in-app purchase path under Robolectric. Each test builds an
 * SNSAmazonIapActivity, initialises SNSConfigManager with a fresh GamePlugInsTest.Game, and
 * creates a manager and the listener wrapping it. Tests then call the listener's callbacks with
 * hand-built responses, or call manager.purchase. They check the manager's user fields, the
 * activity's request map and preferences, the PurchasingService log, and requests to
 * /pay/amazon_verify on StandInServer. The last three tests also check that the game's bought list
 * stays empty.
 */
package com.evsara.snsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class AmazonPurchaseTest {
    private SNSAmazonIapActivity activity;
    private final GamePlugInsTest.Game game = new GamePlugInsTest.Game();
    private SNSAmazonIapManager manager;
    private SNSAmazonPurchasingListener listener;
    /**
     * The package name is prefixed to the product id, so "coins_100" becomes
     * "<package>.coins_100". purchase takes the short id, while the request map and receipts hold
     * this full form.
     */
    private String sku;

    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Robolectric.buildActivity(SNSAmazonIapActivity.class).setup().get();
        SNSConfigManager.getConfigManager().init(activity, game);
        manager = new SNSAmazonIapManager(activity);
        listener = new SNSAmazonPurchasingListener(manager);
        sku = activity.getPackageName() + ".coins_100";
        // Setup returns only once the activity has a current user, so each test starts after the
        // start-up user-data answer has been stored.
        Host.await("user data", () -> activity.getCurrentUser() != null);
    }

    /**
     * Collects the message text of every log entry under the tag, in logged order, so tests can
     * compare whole call sequences with List.of.
     */
    private static List<String> logs(String tag) {
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logged.add(item.msg);
        }
        return logged;
    }

    /**
     * Builds a purchase answer for the current user in marketplace "US`, carrying consumable
     * receipt "r1" for the full sku. Only the request id and status vary between calls.
     */
    private PurchaseResponse response(RequestId id, PurchaseResponse.RequestStatus status) {
        return new PurchaseResponse(id, new UserData(activity.getCurrentUser(), "US"), status,
                new Receipt("r1", sku, ProductType.CONSUMABLE, false));
    }

    @Test
    public void theStoreUserIsStoredAndAFailedAnswerClearsIt() {
        // The user id from setup's answer is copied into the manager, and so far exactly one
        // getUserData and one getPurchaseUpdates with argument false have been logged.
        assertEquals(activity.getCurrentUser(), manager.amazonUserId);
        assertEquals(List.of("getUserData", "getPurchaseUpdates false"), logs("PurchasingService"));
        // A FAILED answer with null user data must null the user and marketplace on both manager
        // and activity rather than keep the old values.
        listener.onUserDataResponse(new UserDataResponse(new RequestId(), UserDataResponse.RequestStatus.FAILED, null));
        assertNull(manager.amazonUserId);
        assertNull(manager.amazonMarketplace);
        assertNull(activity.getCurrentUser());
    }

    @Test
    public void anUnpaidPurchaseFailsAndAnInvalidSkuIsDisabled() {
        // purchase records the request id against the full sku. Once the main looper runs the
        // queued answer, which fails because purchases do not succeed by default, the entry is
        // removed, and nothing is bought or sent for verification.
        manager.purchase("coins_100");
        assertEquals(List.of(sku), new ArrayList<>(activity.getRequestIDs().values()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getRequestIDs().isEmpty());
        assertTrue(game.bought.isEmpty());
        assertTrue(StandInServer.requestsTo("/pay/amazon_verify").isEmpty());

        // An INVALID_SKU answer marks the sku, so a later purchase of it sends nothing: the map
        // stays empty and the log still holds only the earlier purchase call.
        listener.onPurchaseResponse(response(new RequestId(), PurchaseResponse.RequestStatus.INVALID_SKU));
        manager.purchase("coins_100");
        assertTrue(activity.getRequestIDs().isEmpty());
        assertEquals(1, logs("PurchasingService").stream().filter(m -> m.startsWith("purchase")).count());
    }

    @Test
    public void aPaidPurchaseIsFulfilledAndVerifiedButTheServerGrantsNothing() throws Exception {
        // Makes purchases succeed. The finally block turns this off and restores the server
        // address, so later tests see the defaults.
        PurchasingService.setPurchasesSucceed(true);
        String address = System.getProperty(StandInServer.ADDRESS_PROPERTY);
        try {
            manager.purchase("coins_100");
            // The verify request carries price 99 from Game.getIAPItemPriceInt and the short
            // product id, and the receipt is notified as FULFILLED. The server answers with
            // isValid false, so the game receives nothing.
            Host.await("verification", () -> logs("SNSPaymentSendRequest").contains("onVerifySuccess but isValid is false"));
            StandInServer.Request verify = StandInServer.requestsTo("/pay/amazon_verify").get(0);
            assertEquals("99", verify.params.get("price"));
            assertEquals("coins_100", verify.params.get("product_id"));
            assertTrue(logs("PurchasingService").stream().anyMatch(m -> m.startsWith("notifyFulfillment")
                    && m.endsWith(" FULFILLED")));
            assertTrue(game.bought.isEmpty());

            // Port 1 on the loopback address makes the verify call fail and take the
            // onVerifyFailed path, which must not grant the item either.
            System.setProperty(StandInServer.ADDRESS_PROPERTY, "127.0.0.1:1");
            manager.purchase("coins_100");
            Host.await("failed verification", () -> logs("SNSPaymentSendRequest").contains("onVerifyFailed"));
            assertTrue(game.bought.isEmpty());
        } finally {
            PurchasingService.setPurchasesSucceed(false);
            System.setProperty(StandInServer.ADDRESS_PROPERTY, address);
        }
    }

    @Test
    public void moreUpdatePagesAreAskedForAndAnAlreadyPurchasedSkuIsMarked() {
        // A SUCCESSFUL page with the third argument true asks for another page, logged as a second
        // getPurchaseUpdates false. A page with false asks for nothing more.
        listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(new RequestId(),
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, true));
        listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(new RequestId(),
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, false));
        assertEquals(List.of("getUserData", "getPurchaseUpdates false", "getPurchaseUpdates false"),
                logs("PurchasingService"));

        RequestId id = new RequestId();
        // Maps the id to the sku as purchase would. An ALREADY_PURCHASED answer then sets the sku
        // to true in the SharedPreferences file named after the current user, and grants nothing.
        activity.getRequestIDs().put(id.toString(), sku);
        listener.onPurchaseResponse(response(id, PurchaseResponse.RequestStatus.ALREADY_PURCHASED));
        assertTrue(activity.getSharedPreferences(activity.getCurrentUser(), 0).getBoolean(sku, false));
        assertTrue(game.bought.isEmpty());
    }
}
