// Stand-in for the Amazon In-App Purchasing API: one page of purchase updates.
package com.amazon.device.iap.model;

/**
 * This stub holds no receipts, unlike Amazon's class, whose getReceipts lists the page's
 * purchases.
 */
public final class PurchaseUpdatesResponse {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final RequestStatus status;
    private final boolean hasMore;

    public PurchaseUpdatesResponse(RequestId requestId, RequestStatus status, boolean hasMore) {
        this.requestId = requestId;
        this.status = status;
        this.hasMore = hasMore;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
