/*
 * Describes one previously bought item returned by a restore. The Amazon observer fills in the
 * receipt JSON and the inapp type and leaves the signature and order id null. The manager sets the
 * sandbox flag only in sandbox mode, so otherwise it keeps its false default.
 */
package com.ralvavan.store.inapp.model;

import com.ralvavan.store.inapp.InAppBillingManager;

public class RestoredItem {
    private String receiptData = null;
    private String signature = null;
    private String orderId = null;
    private Object tag = null;
    private boolean sandbox = false;
    private String extraData = null;
    /**
     * The Amazon observer sets this to inapp, because it creates no items for subscription
     * receipts.
     */
    private InAppBillingManager.ProductType2 type;

    public String getReceiptData() {
        return receiptData;
    }

    public void setReceiptData(String receiptData) {
        this.receiptData = receiptData;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    public void setType(InAppBillingManager.ProductType2 type) {
        this.type = type;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
