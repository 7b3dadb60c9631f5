/*
 * Takes its five values straight from the constructor, where the SDK's PurchaseUpdatesResponse is
 * built through a builder.
 */
package com.amazon.device.iap.model;

import java.util.List;

/*
 * Stand-in for Amazon In-App Purchasing (not served): a plain billing stand-in that answers
 * unpaid (see PurchasingService).
 */
public final class PurchaseUpdatesResponse {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final UserData userData;
    private final List<Receipt> receipts;
    private final boolean hasMore;

    public PurchaseUpdatesResponse(RequestId requestId, RequestStatus requestStatus, UserData userData,
                                   List<Receipt> receipts, boolean hasMore) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.userData = userData;
        this.receipts = receipts;
        this.hasMore = hasMore;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
