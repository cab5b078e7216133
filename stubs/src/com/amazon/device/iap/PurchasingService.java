// Stand-in for the Amazon In-App Purchasing API (not served here): no store is reached. Each call
// is logged under the tag PurchasingService; answers arrive on the main thread. The user is one per
// process. A purchase answers unpaid (FAILED, with a receipt naming the sku) unless a test's own
// call to setPurchasesSucceed has set it to succeed.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Locale;
import java.util.UUID;

public final class PurchasingService {
    private static final UserData USER = new UserData("amzn1.account." + UUID.randomUUID(),
            Locale.getDefault().getCountry());
    private static final String TAG = "PurchasingService";
    private static PurchasingListener listener;
    private static boolean purchasesSucceed;

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        Log.d(TAG, "getUserData");
        RequestId id = new RequestId();
        answer(() -> listener.onUserDataResponse(
                new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, USER)));
        return id;
    }

    /** No earlier purchases are kept, so the one page is empty. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        Log.d(TAG, "getPurchaseUpdates " + reset);
        RequestId id = new RequestId();
        answer(() -> listener.onPurchaseUpdatesResponse(
                new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, false)));
        return id;
    }

    public static RequestId purchase(String sku) {
        Log.d(TAG, "purchase " + sku);
        RequestId id = new RequestId();
        Receipt receipt = new Receipt(UUID.randomUUID().toString(), sku, ProductType.CONSUMABLE, false);
        PurchaseResponse.RequestStatus status = purchasesSucceed
                ? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED;
        answer(() -> listener.onPurchaseResponse(new PurchaseResponse(id, USER, status, receipt)));
        return id;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        Log.d(TAG, "notifyFulfillment " + receiptId + " " + result);
    }

    /** For tests only: whether purchases are paid. */
    public static void setPurchasesSucceed(boolean succeed) {
        purchasesSucceed = succeed;
    }

    private static void answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                response.run();
            }
        });
    }
}
