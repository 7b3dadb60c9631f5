/*
 * Holds the status and product map as passed in; unlike the SDK's response, it carries no user
 * data or unavailable SKUs.
 */
package com.amazon.device.iap.model;

import java.util.Map;

/*
 * Stand-in for Amazon In-App Purchasing (not served): a plain billing stand-in that answers
 * unpaid (see PurchasingService).
 */
public final class ProductDataResponse {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Map<String, Product> productData;

    public ProductDataResponse(RequestId requestId, RequestStatus requestStatus, Map<String, Product> productData) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.productData = productData;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Map<String, Product> getProductData() {
        return productData;
    }
}
