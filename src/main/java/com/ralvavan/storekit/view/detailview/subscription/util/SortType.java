package com.ralvavan.storekit.view.detailview.subscription.util;

/**
 * Sorting type for SubscriptionIntervalComparator
 */
public enum SortType {
    /**
     * This is the only sort order, and SubscriptionIntervalComparator switches on it.
     */
    INTERVAL
}
