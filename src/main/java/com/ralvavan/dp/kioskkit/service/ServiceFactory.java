/*
 * Contract for getting the kit's services: category, items, catalog, category cache, connection,
 * subscription, listener registry, recent searches and reading history. Each is returned behind an
 * interface, so callers do not depend on concrete classes. Implementations decide whether a getter
 * creates a new instance or reuses one.
 */
package com.ralvavan.dp.kioskkit.service;

import com.ralvavan.dp.kioskkit.cache.api.CategoryCacheApi;
import com.ralvavan.dp.kioskkit.category.CategoryService;
import com.ralvavan.dp.kioskkit.connection.api.KioskConnectionApi;
import com.ralvavan.dp.kioskkit.history.ReadingHistory;
import com.ralvavan.dp.kioskkit.items.ItemsApi;
import com.ralvavan.dp.kioskkit.listener.registry.ListenerRegistry;
import com.ralvavan.dp.kioskkit.model.recent.RecentSearchRepository;
import com.ralvavan.dp.kioskkit.subscription.api.SubscriptionService;
import com.ralvavan.dp.kioskkit.remote.request.CatalogService;

public interface ServiceFactory {

    CategoryService getCategoryService();

    ItemsApi getItemsApi();

    CatalogService getCatalogService();

    CategoryCacheApi getCategoryCacheApi();

    KioskConnectionApi getConnectionApi();

    SubscriptionService getSubscriptionService();

    ListenerRegistry getListenerRegistry();

    RecentSearchRepository getRecentSearchRepository();

    ReadingHistory getReadingHistory();
}
