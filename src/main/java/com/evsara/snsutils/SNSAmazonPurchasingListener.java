/*
 * Receives Amazon In-App Purchasing callbacks for an SNSAmazonIapManager and has successful
 * purchases verified by a server before granting them. A successful purchase response stores its
 * receipt in currReceipt and records the user with the manager. It then sends the URL-encoded
 * response, product id and price through SNSPaymentSendRequest, and this object, as that request's
 * listener, gets onVerifySuccess or onVerifyFailed. onVerifySuccess grants the product to the game
 * and clears currReceipt, so one receipt is held at a time. Failed, invalid-SKU and
 * already-purchased responses are instead passed to the manager or recorded in per-user
 * SharedPreferences.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

public class SNSAmazonPurchasingListener implements PurchasingListener, SNSPaymentSendListener {

    private static final String TAG = "IAPConsumablesApp";

    private final SNSAmazonIapManager iapManager;
    /**
     * Context taken from the config manager at construction; it is used only to open
     * SharedPreferences.
     */
    private Activity baseActivity;
    /**
     * Receipt of the latest successful purchase, kept until verification succeeds; a new
     * successful purchase before then replaces it.
     */
    private Receipt currReceipt = null;

    public SNSAmazonPurchasingListener(final SNSAmazonIapManager iapManager) {
        this.iapManager = iapManager;
        this.baseActivity = SNSConfigManager.getConfigManager().getContext();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        Log.d(TAG, "onGetUserDataResponse: requestId (" + response.getRequestId() + ") userIdRequestStatus: "
                + response.getRequestStatus() + ")");

        // On success, the user id and marketplace go to the manager and the id becomes the
        // activity's current user, which names the preferences file used later. FAILED and
        // NOT_SUPPORTED clear both to null. Other statuses leave them unchanged.
        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                Log.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
                        + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
                iapManager.setAmazonUserId(response.getUserData().getUserId(), response
                        .getUserData().getMarketplace());
                iapManager.getActivity().setCurrentUser(response.getUserData().getUserId());
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onUserDataResponse failed, status code is " + status);
                iapManager.setAmazonUserId(null, null);
                iapManager.getActivity().setCurrentUser(null);
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        // Only logs; the unavailable SKUs are counted, but nothing is disabled here, unlike in the
        // INVALID_SKU case of onPurchaseResponse.
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                Log.d(TAG,
                        "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
                final Set<String> unavailableSkus = response.getUnavailableSkus();
                Log.d(TAG, "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: failed, should retry request");
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {

        // Receipts in the update are not processed. When more are pending,
        // getPurchaseUpdates(false) fetches the next batch without resetting, so this callback
        // repeats until hasMore is false.
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: failed, should retry request");
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {

        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        Log.d(TAG, "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId
                + ") purchaseRequestStatus (" + status + ")");
        // Both are opened for the current user as it stands before the SUCCESSFUL branch updates
        // it, so the editor writes to that user's file.
        final SharedPreferences preferences = getSharedPreferencesForCurrentUser();
        final SharedPreferences.Editor editor = getSharedPreferencesEditor();
        switch (status) {

            case SUCCESSFUL:
                final Receipt receipt = response.getReceipt();

                // Held for onVerifySuccess, which needs the SKU and product type after the server
                // replies.
                currReceipt = receipt;

                iapManager.setAmazonUserId(response.getUserData().getUserId(), response
                        .getUserData().getMarketplace());

                Log.i("response", response.toString());
                Log.i("userData", response.getUserData().toString());
                Log.d(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
                // The manager gets the receipt and user data here, before verification and
                // whatever its outcome.
                iapManager.handleReceipt(receipt, response.getUserData());
                iapManager.getActivity().setCurrentUser(response.getUserData().getUserId());

                // Sends the order for verification; the item is granted only later, in
                // onVerifySuccess.
                startVerifyOrder(response);

                editor.commit();

                printReceipt(response.getReceipt());
                break;

            case FAILED:
            case NOT_SUPPORTED:

                Log.d(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
                // The manager is told which SKU failed; nothing is granted and currReceipt is left
                // unchanged.
                iapManager.purchaseFailed(response.getReceipt().getSku());

                break;

            case INVALID_SKU:
                Log.d(TAG,
                        "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                // A one-element set, since disablePurchaseForSkus takes a set.
                final Set<String> unavailableSkus = new HashSet<String>();
                unavailableSkus.add(response.getReceipt().getSku());
                iapManager.disablePurchaseForSkus(unavailableSkus);
                break;

            case ALREADY_PURCHASED:
                Log.d(TAG,
                        "onPurchaseResponse: already purchased, should never get here for a consumable.");
                // Looks up the request id in the activity's request-id map and saves true under
                // the key it maps to, in the current user's preferences.
                editor.putBoolean((String) iapManager.getActivity().getRequestIDs().get(requestId),
                        true);
                editor.commit();
                break;
        }
    }

    private void printReceipt(final Receipt receipt) {
        Log.v(TAG,
                String.format(
                        "Receipt: ProductType: %s Sku: %s ReceiptId: %s",
                        receipt.getProductType(),
                        receipt.getSku(),
                        receipt.getReceiptId()));
    }

    /**
     * The product id is the SKU with the IAP prefix cut off; for example, a 9-character prefix and
     * the SKU "com.game.coins100" give "coins100". Its price is looked up in the game data. The
     * whole response text is URL-encoded as UTF-8 and sent with the product id, request id and
     * price. If encoding throws, only the stack trace is printed and no request is sent.
     */
    public void startVerifyOrder(PurchaseResponse response) {
        SNSGameDataListener data = SNSConfigManager.getConfigManager().getGameDataListener();
        try {
            String res = URLEncoder.encode(response.toString(), "UTF-8");
            SNSPaymentSendRequest loader = new SNSPaymentSendRequest(this, res);
            Receipt receipt = response.getReceipt();
            String productId = receipt.getSku().substring(
                    this.iapManager.getActivity().getIAPPrefix().length(),
                    receipt.getSku().length());
            int price = data.getIAPItemPriceInt(productId);
            loader.start(productId, response.getRequestId().toString(), price);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the preferences file named by the activity's current user id, in private mode.
     */
    private SharedPreferences getSharedPreferencesForCurrentUser() {
        final SharedPreferences settings = baseActivity.getSharedPreferences(iapManager
                .getActivity().getCurrentUser(), Activity.MODE_PRIVATE);
        return settings;
    }

    private SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferencesForCurrentUser().edit();
    }

    /**
     * Grants the item when a receipt is held and either the server reported it valid or DEBUG_MODE
     * is on. Because && binds tighter than ||, an item is still granted when isValid is false,
     * DEBUG_MODE is true and a receipt is held. A missing receipt, as on a second callback after a
     * grant, only logs.
     */
    @Override
    public void onVerifySuccess(final boolean isValid, String res) {
        Log.v("SNSPaymentSendRequest", "onVerifySuccess");

        if (!isValid && !SNSConfigManager.DEBUG_MODE || currReceipt == null) {
            Log.v("SNSPaymentSendRequest", "onVerifySuccess but isValid is false");
        } else {
            SNSGameDataListener data = SNSConfigManager.getConfigManager().getGameDataListener();
            String productId = currReceipt.getSku().substring(
                    this.iapManager.getActivity().getIAPPrefix().length(),
                    currReceipt.getSku().length());
            // All three product types are granted the same way, with 0 and the receipt text as the
            // arguments.
            switch (currReceipt.getProductType()) {
                case CONSUMABLE:
                    data.onBuyIAPItem(productId, 0, currReceipt.toString());
                    break;
                case ENTITLED:

                    data.onBuyIAPItem(productId, 0, currReceipt.toString());
                    break;
                case SUBSCRIPTION:

                    data.onBuyIAPItem(productId, 0, currReceipt.toString());
                    break;
            }
            // Cleared after granting, so a repeated callback takes the logging branch instead of
            // granting the same receipt again.
            currReceipt = null;
        }

    }

    @Override
    public void onVerifyFailed(String res) {
        Log.v("SNSPaymentSendRequest", "onVerifyFailed");
    }
}
