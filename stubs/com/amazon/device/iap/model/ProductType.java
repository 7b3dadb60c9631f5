package com.amazon.device.iap.model;

/*
 * Stand-in for Amazon In-App Purchasing (not served): a plain billing stand-in that answers
 * unpaid (see PurchasingService).
 */
public enum ProductType {
    CONSUMABLE, ENTITLED, SUBSCRIPTION
}
