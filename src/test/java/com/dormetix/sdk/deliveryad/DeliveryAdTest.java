/*
 * Drives the delivery and exit interstitial ads end to end under Robolectric against
 * StandInServer. Loading asks /interstitial for an ad list, and showing starts the ad's own
 * activity. That screen logs an impression, opens the click URL and reports its closing. The tests
 * check the query parameters, the callback order recorded in heard, the error codes for failed
 * loads, and that ads are found by their screen's "name" extra, which destroy unregisters.
 */
package com.dormetix.sdk.deliveryad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;
import testhost.Host;
import testhost.RecordingAdListener;

@RunWith(RobolectricTestRunner.class)
public class DeliveryAdTest {
    private Activity activity;
    /**
     * The overridden onLoaded records "loaded" followed by the ad's isLoaded at callback time, so
     * "loaded true" proves the ad can already be shown from inside onLoaded.
     */
    private final RecordingAdListener listener = new RecordingAdListener() {
        @Override
        public void onLoaded(Ad ad) {
            // the usual pattern: a loaded ad is ready to show from inside onLoaded
            heard.add(ad instanceof HolaDeliveryAd ? "loaded " + ((HolaDeliveryAd) ad).isLoaded()
                    : "loaded " + ((HolaExitAd) ad).isLoaded());
        }
    };
    /**
     * Initialized after listener, since fields initialize in order, so it aliases the listener's
     * own list.
     */
    private final List<String> heard = listener.heard;

    @Before
    public void setUp() throws Exception {
        // Started before each test, before the host activity is built, so every ad below talks to
        // the same running host.
        Host.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private HolaDeliveryAd loadDeliveryAd(String placement) throws InterruptedException {
        // Cleared first so that the load's single result is the first and only entry.
        heard.clear();
        HolaDeliveryAd ad = new HolaDeliveryAd(activity, placement);
        ad.setListener(listener);
        ad.load();
        // Waits for whichever callback comes first, success or error, so callers assert on exactly
        // which one it was.
        Host.await("load result", () -> !heard.isEmpty());
        return ad;
    }

    /**
     * Robolectric removes the intent it returns, so each call yields the next started activity, or
     * null once none is left.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the ad screen, clicks the ad, closes it: the job of both ad kinds. */
    private void showClickAndClose(Class<? extends Activity> screen, String idPrefix, String adId, String clickUrl)
            throws InterruptedException {
        // Consumes the intent that show queued; it must name the expected screen class.
        Intent intent = started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        Activity adScreen = controller.get();
        // Views are looked up by resource name, such as ad_delivery_ad_image or ad_exit_ad_image,
        // because the id prefix differs per ad kind.
        int imageId = adScreen.getResources().getIdentifier(idPrefix + "image", "id", adScreen.getPackageName());
        ImageView image = adScreen.findViewById(imageId);
        // A BitmapDrawable shows that the ad image was downloaded and set before the screen
        // appeared.
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // The impression log is sent asynchronously, so the test waits for it before checking its
        // "ad" parameter.
        Host.await("impression log", () -> !StandInServer.requestsTo("/log/imp").isEmpty());
        assertEquals(adId, StandInServer.requestsTo("/log/imp").get(0).params.get("ad"));

        image.performClick();
        // A click must start an ACTION_VIEW intent for the ad's click URL and also log a click.
        Intent view = shadowOf(adScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(clickUrl, view.getDataString());
        Host.await("click log", () -> !StandInServer.requestsTo("/log/clk").isEmpty());

        adScreen.findViewById(adScreen.getResources().getIdentifier(idPrefix + "close", "id",
                adScreen.getPackageName())).performClick();
        assertTrue(adScreen.isFinishing());
        // The full callback list is only checked after the screen is paused, stopped and
        // destroyed.
        controller.pause().stop().destroy();
        assertEquals(List.of("loaded true", "displayed", "clicked", "dismissed"), heard);
    }

    @Test
    public void loadRequestsTheAdListWithTheDeviceQueryAndShowsIt() throws Exception {
        HolaDeliveryAd ad = loadDeliveryAd("1");
        assertEquals(List.of("loaded true"), heard);
        assertTrue(ad.isLoaded());
        // The first request to /interstitial carries the placement, the package and device fields.
        Map<String, String> query = StandInServer.requestsTo("/interstitial").get(0).params;
        assertEquals("1", query.get("placement"));
        // Delivery ads ask for offer_type 1; the exit ad below asks for 2.
        assertEquals("1", query.get("offer_type"));
        assertEquals(activity.getPackageName(), query.get("package_name"));
        assertEquals("portrait", query.get("orient"));
        assertEquals("android", query.get("platform"));
        new HolaDeliveryAd(activity, "1").destroy(); // another ad's destroy keeps this one
        assertTrue(ad.show());
        // The server's first ad in placement 1 has id 101 and a market URL as its click target.
        showClickAndClose(DeliveryAdActivity.class, "ad_delivery_ad_", "101", "market://details?id=com.example.puzzle");
    }

    @Test
    public void emptyListServerErrorAndMissingImageAreReported() throws Exception {
        HolaDeliveryAd empty = loadDeliveryAd("empty");
        // An ad list with no entries is reported as SERVER_ERROR, and show then returns false.
        assertEquals(List.of("error " + AdError.SERVER_ERROR.getCode()), heard);
        assertFalse(empty.show());

        // A refused /interstitial request is also SERVER_ERROR; reset below restores normal
        // answers.
        StandInServer.refuse("/interstitial");
        loadDeliveryAd("1");
        assertEquals(List.of("error " + AdError.SERVER_ERROR.getCode()), heard);

        StandInServer.reset();
        HolaDeliveryAd noImage = loadDeliveryAd("no_image");
        // An ad whose image is missing is NO_FILL rather than a server error.
        assertEquals(List.of("error " + AdError.NO_FILL.getCode()), heard);
        assertFalse(noImage.show());

        heard.clear(); // the context is collected while the ad info request runs
        HolaExitAd exitAd = new HolaExitAd(activity);
        exitAd.setListener(listener);
        // Clearing the weak context reference makes loadAdImage fail before any download starts.
        exitAd.ctxRef.clear();
        exitAd.loadAdImage("https://img.example/1.png");
        // Checked with no wait, so this error is reported during the loadAdImage call itself.
        assertEquals(List.of("error " + AdError.NO_FILL.getCode()), heard);
    }

    @Test
    public void exitAdAsksPlacementOneOfferTwoAndShowsOnItsOwnScreen() throws Exception {
        HolaExitAd ad = new HolaExitAd(activity);
        ad.setListener(listener);
        ad.load();
        // Waits on isLoaded rather than heard, since this listener records a loaded event either
        // way.
        Host.await("loaded", () -> ad.isLoaded());
        Map<String, String> query = StandInServer.requestsTo("/interstitial").get(0).params;
        assertEquals("1", query.get("placement"));
        // The exit ad always asks for placement 1 with offer_type 2.
        assertEquals("2", query.get("offer_type"));
        // As with delivery ads, destroying another exit ad leaves this one showable.
        new HolaExitAd(activity).destroy();
        assertTrue(ad.show());
        // Exit ads come from the same list but pick ad 201, whose click goes to a different market
        // URL.
        showClickAndClose(ExitAdActivity.class, "ad_exit_ad_", "201", "market://details?id=com.example.farm");
    }

    @Test
    public void destroyedOrUnknownAdsAreNotFoundAndTheirScreensFinish() throws Exception {
        HolaDeliveryAd ad = loadDeliveryAd("1");
        ad.show();
        Intent intent = started();
        // The screen finds its ad through this extra, so the registry key is exactly the name it
        // carries.
        String name = intent.getStringExtra("name");
        assertNotNull(HolaDeliveryAd.getInstance(name));
        ad.destroy();
        // After destroy the name no longer resolves, and an unknown name never resolved.
        assertNull(HolaDeliveryAd.getInstance(name));
        assertNull(HolaDeliveryAd.getInstance("unknown"));
        // A screen whose name has no ad finishes at once, and so does one started with no intent
        // extras.
        assertTrue(Robolectric.buildActivity(DeliveryAdActivity.class, intent).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(DeliveryAdActivity.class).setup().get().isFinishing());

        HolaExitAd exitAd = new HolaExitAd(activity);
        exitAd.destroy();
        // Exit ads use their own registry, and an unknown name finishes the exit screen the same
        // way.
        assertNull(HolaExitAd.getInstance("unknown"));
        Intent exitIntent = new Intent(activity, ExitAdActivity.class).putExtra("name", "unknown");
        assertTrue(Robolectric.buildActivity(ExitAdActivity.class, exitIntent).setup().get().isFinishing());
        // a new ad registers again after a destroy
        HolaDeliveryAd next = loadDeliveryAd("1");
        // The new ad's screen name resolves again, so destroy did not leave the registry unusable.
        next.show();
        assertNotNull(HolaDeliveryAd.getInstance(started().getStringExtra("name")));
    }
}
