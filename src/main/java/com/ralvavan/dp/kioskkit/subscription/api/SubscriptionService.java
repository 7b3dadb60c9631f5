package com.ralvavan.dp.kioskkit.subscription.api;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.kioskkit.model.Product2;

import java.util.List;

/**
 * Contract for subscription operations used by the module.
 */
public interface SubscriptionService {

    /**
     * Get the subscriptions associated to a title.
     *
     * @param titleId       The title Id.
     * @param takeFromCache selects which stored subscriptions of the title are returned.
     * @param flags         The request flags.
     * @param callback      The callback with the result.
     */
    void getSubscriptionsByTitle(String titleId, boolean takeFromCache, int flags, ResultCallback<List<Product2>> callback);

    /**
     * Get user's subscriptions for a title.
     *
     * @param titleId  The title Id.
     * @param flags    The request flags.
     * @param callback The callback with the result.
     */
    void getUserSubscriptionsByTitle(String titleId, int flags, ResultCallback<List<Product2>> callback);

    /**
     * Get all subscriptions of a user on all titles.
     *
     * @param flags    The request flags.
     * @param callback The callback with the result.
     */
    void getAllUserSubscriptions(int flags, ResultCallback<List<Product2>> callback);

    /**
     * Get a subscription given its SKU.
     *
     * @param sku      The sku.
     * @param flags    The request flags.
     * @param callback The callback with the result.
     */
    void getSubscriptionByTitle(String sku, int flags, ResultCallback<Product2> callback);

    /**
     * Get a list of subscriptions using their list of SKUs.
     *
     * @param skus     The list of SKU.
     * @param flags    The request flags.
     * @param callback The callback with the result.
     */
    void getSubscriptionsBySku(List<String> skus, int flags, ResultCallback<List<Product2>> callback);

    /**
     * Clear caches.
     */
    void clearCaches();
}
