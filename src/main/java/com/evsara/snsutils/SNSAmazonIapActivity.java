package com.evsara.snsutils;

import android.app.Activity;

import java.util.HashMap;

/**
 * The game's activity extends this for Amazon in-app purchases.
 */
public class SNSAmazonIapActivity extends Activity {
    private String currentUser;
    /** Pending purchase requests: request id to sku. */
    private final HashMap<String, String> requestIds = new HashMap<String, String>();

    public String getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    public HashMap<String, String> getRequestIDs() {
        return requestIds;
    }

    /** A sku is this prefix followed by the game's product id. */
    public String getIAPPrefix() {
        return getPackageName() + ".";
    }
}
