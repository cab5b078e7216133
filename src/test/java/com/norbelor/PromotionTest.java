/*
 * Tests how ChannelS handles the install referrer and promotion settings. A referrer broadcast is
 * stored decoded. setPromotion stores ids and either calls /channel/appsflyer or logs an event.
 * isPromotionPackage decides from both. The referrer is stored after the broadcast returns, so
 * receiveReferrer waits for it.
 */
package com.norbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.calsario.channel.ChannelS;
import com.calsario.channel.ChannelSQL;
import com.calsario.channel.Php2EncryptOperate;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    private Application app;
    private ChannelS channel;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        channel = ChannelS.getInstance();
    }

    private void receiveReferrer(String referrer) throws InterruptedException {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        Host.await("referrer", () -> !ChannelSQL.getFileData(app, "reffer").isEmpty());
    }

    @Test
    public void promotionPackageReportsToAppsflyerAndSwitchingOffLogsD1() throws Exception {
        // The broadcast extra is encoded one level deeper than what is stored. One decode gives
        // the stored referrer, whose pid_c keeps its own encoding, "c1%2Cs9".
        receiveReferrer("utm_source%3Dfb%26utm_medium%3Dcpc%26pid_c%3Dc1%252Cs9");
        assertEquals("utm_source=fb&utm_medium=cpc&pid_c=c1%2Cs9", channel.getReffer(app));
        assertEquals("c1%2Cs9", ChannelSQL.getFileData(app, "pid_c"));

        // Turning promotion on stores both ids and reports to /channel/appsflyer. There,
        // sub_click_id is pid_c fully decoded to "c1,s9".
        channel.setPromotion(app, true, "promo7", "sub3");
        assertEquals("promo7", channel.getPromotionId(app));
        assertEquals("sub3", channel.getPromotionSubc(app));
        assertTrue(channel.isPromotionPackage(app));
        Host.await("appsflyer call", () -> !StandInServer.requestsTo("/channel/appsflyer").isEmpty());
        StandInServer.Request call = StandInServer.requestsTo("/channel/appsflyer").get(0);
        assertEquals("promo7", call.params.get("promotion_id"));
        assertEquals("c1,s9", call.params.get("sub_click_id"));

        // Turning it off logs one D1 event whose decrypted value ends in "_s9`, matching the s9 of
        // pid_c.
        channel.setPromotion(app, false, "promo8", "sub4");
        List<String[]> rows = Host.events(app);
        assertEquals(1, rows.size());
        assertEquals("D1", rows.get(0)[0]);
        assertTrue(Php2EncryptOperate.deencryptByte(rows.get(0)[1]).endsWith("_s9"));
        // still a Google Play promotion: the referrer is not organic
        assertTrue(channel.isPromotionPackage(app));
    }

    @Test
    public void anOrganicReferrerWithoutApkPromotionIsNoPromotion() throws Exception {
        // With no stored referrer there is no promotion, and an organic Google Play referrer keeps
        // it that way.
        assertFalse(channel.isPromotionPackage(app));
        receiveReferrer("utm_source%3Dgoogle-play%26utm_medium%3Dorganic");
        assertFalse(channel.isPromotionPackage(app));
        // a referrer lacking utm_medium counts as promotion
        ChannelSQL.setFileData(app, "reffer", "utm_source=google-play");
        assertTrue(channel.isPromotionPackage(app));
        // None of these checks stores an event row.
        assertTrue(Host.events(app).isEmpty());
    }
}
