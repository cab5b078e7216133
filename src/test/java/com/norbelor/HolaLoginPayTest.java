/*
 * Tests HolaLogin's guest and Facebook logins and HolaPay.logPayment against StandInServer, with
 * ChannelSQL file data as shared state. setUp stores device user id u42, logins write account
 * keys, and logPayment sends the stored player id. Login answers are stored after the calls
 * return, so tests wait for the game-player id and then the player id before reading them.
 */
package com.norbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.calsario.channel.ChannelSQL;
import com.norbelor.account.HolaLogin;
import com.norbelor.pay.HolaPay;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class HolaLoginPayTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        ChannelSQL.setFileData(app, "userId", "u42");
    }

    /**
     * Waits until /channel/account_login has had exactly calls requests and a game-player id is
     * stored, then waits for the player id and returns it. Callers clear the player id first when
     * a previous login stored one, so the wait sees the new answer.
     */
    private String loginAndAwaitPlayerId(int calls) throws InterruptedException {
        Host.await("login answer", () -> StandInServer.requestsTo("/channel/account_login").size() == calls
                && !ChannelSQL.getFileData(app, "sql_key_account_game_player_id").isEmpty());
        Host.await("player id", () -> !ChannelSQL.getFileData(app, "sql_key_account_player_id").isEmpty());
        return ChannelSQL.getFileData(app, "sql_key_account_player_id");
    }

    @Test
    public void guestThenFacebookLoginStoreAccountAndPlayerIds() throws Exception {
        HolaLogin.guestLogin(app, "cp9");
        String guestPlayer = loginAndAwaitPlayerId(1);
        StandInServer.Request guest = StandInServer.requestsTo("/channel/account_login").get(0);
        // A guest login sends type 0 with the game key and the stored device user id. The
        // game-player id is stored with the game key and a dash as its prefix.
        assertEquals("0", guest.params.get("type"));
        assertEquals("cp9", guest.params.get("game_key"));
        assertEquals("u42", guest.params.get("user_id"));
        assertTrue(ChannelSQL.getFileData(app, "sql_key_account_game_player_id").startsWith("cp9-"));

        ChannelSQL.setFileData(app, "sql_key_account_player_id", "");
        HolaLogin.facebookLogin(app, "cp9", "fb123", "token1");
        // facebookLogin stores account type 2, the open id and the token before the test waits on
        // the login answer.
        assertEquals("2", ChannelSQL.getFileData(app, "sql_key_account_type"));
        assertEquals("fb123", ChannelSQL.getFileData(app, "sql_key_account_open_id"));
        assertEquals("token1", ChannelSQL.getFileData(app, "sql_key_account_open_token"));
        String facebookPlayer = loginAndAwaitPlayerId(2);
        assertNotEquals(guestPlayer, facebookPlayer);

        // a guest login after it clears the Facebook account
        HolaLogin.guestLogin(app, "cp9");
        assertEquals("", ChannelSQL.getFileData(app, "sql_key_account_open_id"));
        assertEquals("", ChannelSQL.getFileData(app, "sql_key_account_open_token"));
    }

    @Test
    public void logPaymentIsTrueOnlyWhenTheServerAcceptsIt() throws Exception {
        ChannelSQL.setFileData(app, "sql_key_account_player_id", "p7");
        // logPayment returns its result directly, so the request is already recorded. It carries
        // the stored player id as user_id, u42 as device_id, and a device_info JSON holding
        // Build.MODEL.
        assertTrue(HolaPay.logPayment(app, "cp9", "game1", "{\"orderId\":\"GPA.1\"}", "c2ln"));
        StandInServer.Request payment = StandInServer.requestsTo("/pay/ggdirectpay").get(0);
        assertEquals("p7", payment.params.get("user_id"));
        assertEquals("u42", payment.params.get("device_id"));
        assertEquals("game1", payment.params.get("game_id"));
        assertEquals(Build.MODEL, new JSONObject(payment.params.get("device_info")).getString("product_model"));

        // An empty last argument or empty purchase data gives false.
        assertFalse(HolaPay.logPayment(app, "cp9", "game1", "{\"orderId\":\"GPA.1\"}", ""));
        assertFalse(HolaPay.logPayment(app, "cp9", "game1", "", "c2ln"));
        String address = System.getProperty(StandInServer.ADDRESS_PROPERTY);
        // With port 1 on the loopback address the request fails, which must also give false. The
        // finally block restores the address.
        System.setProperty(StandInServer.ADDRESS_PROPERTY, "127.0.0.1:1");
        try {
            assertFalse(HolaPay.logPayment(app, "cp9", "game1", "{\"orderId\":\"GPA.1\"}", "c2ln"));
        } finally {
            System.setProperty(StandInServer.ADDRESS_PROPERTY, address);
        }
    }
}
