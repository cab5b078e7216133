/*
 * Tests the interstitial built from a native ad under Robolectric. load and show open AdActivity,
 * which fills title, description, call-to-action and image views and reports clicks and dismissal
 * to the recorded listener. The screen's layout and its failure paths are also checked. A missing
 * name, an unknown name or an ad that is not ready each finish the screen with a toast, and an
 * empty placement fails to load with NO_FILL.
 */
package com.dormetix.sdk.fb_native_to_interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetix.sdk.deliveryad.AdError;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testhost.Host;
import testhost.RecordingAdListener;

@RunWith(RobolectricTestRunner.class)
public class FbNativeInterstitialAdTest {
    private Activity activity;
    private FbNativeInterstitialAd ad;
    private final RecordingAdListener listener = new RecordingAdListener();
    /**
     * The same list the listener writes to, since listener is initialized first.
     */
    private final List<String> heard = listener.heard;

    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A new ad for placement fb-123 is built per test, so loads and callbacks never carry over
        // between tests.
        ad = new FbNativeInterstitialAd(activity, "fb-123");
        ad.setListener(listener);
    }

    /**
     * Requires a successful load and show, then builds the screen from the intent that show
     * started.
     */
    private ActivityController<AdActivity> loadAndShow() throws InterruptedException {
        ad.load();
        Host.await("loaded", () -> heard.contains("loaded"));
        assertTrue(ad.isLoaded());
        assertTrue(ad.show());
        return Robolectric.buildActivity(AdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    /**
     * Ids are found by name at run time, which lets the same helper serve the portrait and
     * landscape layouts.
     */
    private View view(Activity screen, String id) {
        return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    private String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    @Test
    public void showFillsThePortraitScreenAndReportsClicksAndDismissal() throws Exception {
        ActivityController<AdActivity> controller = loadAndShow();
        AdActivity screen = controller.get();
        // The title and description both include the placement id.
        assertEquals("Ad fb-123", text(screen, "fb_native_to_in_title"));
        assertEquals("Native ad of placement fb-123", text(screen, "fb_native_to_in_desc"));
        assertEquals("Install Now", text(screen, "fb_native_to_in_action"));
        // A ColorDrawable here, not a bitmap, is what the loaded image turns out to be.
        assertTrue(((ImageView) view(screen, "fb_native_to_in_image")).getDrawable() instanceof ColorDrawable);
        // "displayed" is already reported once the screen is set up, before any click.
        assertEquals(List.of("loaded", "displayed"), heard);

        view(screen, "fb_native_to_in_action").performClick();
        view(screen, "fb_native_to_in_yes").performClick();
        // The action button and the yes button each report a click, and neither one closes the
        // screen.
        assertEquals(List.of("loaded", "displayed", "clicked", "clicked"), heard);
        assertFalse(screen.isFinishing());
        view(screen, "fb_native_to_in_no").performClick();
        // Only no finishes the screen.
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // Index 4 follows loaded, displayed and two clicks; dismissed is checked after the screen
        // is destroyed.
        assertEquals("dismissed", heard.get(4));
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheYesButtonCarriesTheCallToAction() throws Exception {
        // Under the land qualifier the layout differs: the yes button carries the call-to-action
        // text and a close button finishes the screen.
        AdActivity screen = loadAndShow().get();
        assertEquals("Install Now", text(screen, "fb_native_to_in_yes"));
        view(screen, "fb_native_to_in_close").performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyPlacementFailsAndMissingOrUnreadyAdsFinishWithAToast() throws Exception {
        // Started with no name extra, the screen finishes and toasts "name ad is null".
        assertTrue(Robolectric.buildActivity(AdActivity.class).setup().get().isFinishing());
        assertEquals("name ad is null", ShadowToast.getTextOfLatestToast());
        Intent unknown = new Intent(activity, AdActivity.class).putExtra("name", "unknown");
        // A name with no matching ad toasts a different message, "ad instance ad is null".
        assertTrue(Robolectric.buildActivity(AdActivity.class, unknown).setup().get().isFinishing());
        assertEquals("ad instance ad is null", ShadowToast.getTextOfLatestToast());

        ad.load();
        Host.await("loaded", () -> heard.contains("loaded"));
        ad.show();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent from the earlier show is kept, then load is called again before the screen
        // opens.
        ad.load(); // a new ad is loading, so none is ready
        assertTrue(Robolectric.buildActivity(AdActivity.class, intent).setup().get().isFinishing());
        assertEquals("ad is not ready", ShadowToast.getTextOfLatestToast());
        // No displayed event is reported when the screen refuses to show.
        assertFalse(heard.contains("displayed"));

        FbNativeInterstitialAd empty = new FbNativeInterstitialAd(activity, "");
        empty.setListener(listener);
        empty.load();
        // An empty placement loads into NO_FILL, and show then returns false.
        Host.await("error", () -> heard.contains("error " + AdError.NO_FILL.getCode()));
        assertFalse(empty.show());
    }
}
