/*
 * Carries the result of one completed purchase from a store manager to its PurchaseListener. The
 * Amazon manager fills the request id, the receipt JSON, the ids read from its payload, the
 * payload text and the sandbox flag. Every field starts as null or false, so anything a store does
 * not supply stays unset.
 */
package com.ralvavan.store.inapp.model;

public class PurchaseData {
    private String requestId = null;
    /**
     * For Amazon, this is the receipt JSON built by the observer, with the stored extra data
     * included as "payload".
     */
    private String receiptData = null;
    /**
     * The Amazon manager leaves this null.
     */
    private String signature = null;
    private String issueId = null;
    private String subscriptionId = null;
    private String titleId = null;
    private String payload = null;
    private String extraData = null;
    private Object tag = null;
    private boolean sandbox = false;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public void setReceiptData(String receiptData) {
        this.receiptData = receiptData;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }
}
