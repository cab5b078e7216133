// Stand-in for the Amazon In-App Purchasing API.
package com.amazon.device.iap.model;

import java.util.Set;

/**
 * Amazon's class also has getRequestId and getProductData, but this stub has neither.
 */
public final class ProductDataResponse {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus status;
    private final Set<String> unavailableSkus;

    public ProductDataResponse(RequestStatus status, Set<String> unavailableSkus) {
        this.status = status;
        this.unavailableSkus = unavailableSkus;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }
}
