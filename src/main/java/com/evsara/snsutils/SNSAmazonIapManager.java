/*
 * Runs Amazon in-app purchases for one SNSAmazonIapActivity. The constructor wires up the
 * purchasing listener and asks for user data and purchase updates. purchase turns a product id
 * into a sku, refuses skus that were disabled, and records the pending request in the activity's
 * request map. The listener's callbacks come back through handleReceipt, purchaseFailed,
 * setAmazonUserId and disablePurchaseForSkus.
 */
package com.evsara.snsutils;

import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SNSAmazonIapManager {
    private static final String TAG = "SNSAmazonIapManager";

    private final SNSAmazonIapActivity activity;
    /**
     * Grows only: nothing here removes a sku once disablePurchaseForSkus adds it.
     */
    private final Set<String> disabledSkus = new HashSet<String>();
    String amazonUserId;
    String amazonMarketplace;

    public SNSAmazonIapManager(SNSAmazonIapActivity activity) {
        this.activity = activity;
        // Registration comes before the two requests below, so their responses already have a
        // listener to reach.
        PurchasingService.registerListener(activity.getApplicationContext(), new SNSAmazonPurchasingListener(this));
        PurchasingService.getUserData();
        // false asks only for purchase updates since the last sync, not for the whole history.
        PurchasingService.getPurchaseUpdates(false);
    }

    public SNSAmazonIapActivity getActivity() {
        return activity;
    }

    public void setAmazonUserId(String userId, String marketplace) {
        amazonUserId = userId;
        amazonMarketplace = marketplace;
    }

    public void purchase(String productId) {
        // Example: with package name com.example.game and product id coins100, the sku is
        // com.example.game.coins100.
        String sku = activity.getIAPPrefix() + productId;
        if (disabledSkus.contains(sku)) {
            Log.d(TAG, "purchase refused, sku is disabled: " + sku);
            return;
        }
        RequestId requestId = PurchasingService.purchase(sku);
        // Keyed by the request id's string form, so a response's request id can be matched back to
        // the sku it bought.
        activity.getRequestIDs().put(requestId.toString(), sku);
    }

    public void handleReceipt(Receipt receipt, UserData userData) {
        if (!receipt.isCanceled()) {
            // Only receipts that are not canceled are reported as fulfilled; a canceled one gets
            // no fulfillment call.
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
        }
    }

    public void purchaseFailed(String sku) {
        // Removing through the values view drops every pending request that names this sku, not
        // just one.
        activity.getRequestIDs().values().removeAll(Collections.singleton(sku));
    }

    public void disablePurchaseForSkus(Set<String> skus) {
        disabledSkus.addAll(skus);
    }
}
