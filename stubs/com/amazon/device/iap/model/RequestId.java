package com.amazon.device.iap.model;

import java.util.UUID;

/*
 * Stand-in for Amazon In-App Purchasing (not served): a plain billing stand-in that answers
 * unpaid (see PurchasingService).
 */
public final class RequestId {

    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}
