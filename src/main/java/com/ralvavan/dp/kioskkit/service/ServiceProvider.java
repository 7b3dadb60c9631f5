/*
 * Implements ServiceFactory by building each service lazily from the stored Context on the first
 * call and returning that same instance on every later call. Each getter tests only its own field
 * for null, constructs its concrete class and keeps it, so a service is built only when used. The
 * getters share nothing but the Context, so they can be called in any order.
 */
package com.ralvavan.dp.kioskkit.service;

import android.content.Context;

import com.ralvavan.dp.kioskkit.cache.CategoryCache;
import com.ralvavan.dp.kioskkit.cache.api.CategoryCacheApi;
import com.ralvavan.dp.kioskkit.category.cache.CategoryRepository;
import com.ralvavan.dp.kioskkit.category.CategoryService;
import com.ralvavan.dp.kioskkit.connection.KioskConnectionManager;
import com.ralvavan.dp.kioskkit.connection.api.KioskConnectionApi;
import com.ralvavan.dp.kioskkit.history.ReadingHistory;
import com.ralvavan.dp.kioskkit.history.SharedPrefsReadingHistory;
import com.ralvavan.dp.kioskkit.issues.IssueRepository;
import com.ralvavan.dp.kioskkit.items.ItemsApi;
import com.ralvavan.dp.kioskkit.listener.StoreListenerProxy;
import com.ralvavan.dp.kioskkit.listener.registry.ListenerRegistry;
import com.ralvavan.dp.kioskkit.model.recent.RecentSearchRepository;
import com.ralvavan.dp.kioskkit.model.recent.RecentSearchStore;
import com.ralvavan.dp.kioskkit.subscription.SubscriptionManager;
import com.ralvavan.dp.kioskkit.subscription.api.SubscriptionService;
import com.ralvavan.dp.kioskkit.titles.TitleRepository;
import com.ralvavan.dp.kioskkit.remote.request.CatalogService;

public class ServiceProvider implements ServiceFactory {

    /**
     * Passed to every service constructor and held for the provider's lifetime.
     */
    private Context context;

    /**
     * Each service field stays null until its getter first runs, then holds that single instance.
     */
    private CategoryService categoryService;
    private ItemsApi itemsApi;
    private CatalogService catalogService;

    private CategoryCacheApi categoryCacheApi;
    private KioskConnectionApi connectionApi;

    private SubscriptionService subscriptionService;

    private ListenerRegistry listenerRegistry;

    private RecentSearchRepository recentSearchRepository;
    private ReadingHistory readingHistory;

    public ServiceProvider(Context context) {
        this.context = context;
    }

    /**
     * The first call builds a CategoryRepository; later calls return the same object, so all
     * callers share its state.
     */
    @Override
    public CategoryService getCategoryService() {
        if (categoryService == null) {
            categoryService = new CategoryRepository(context);
        }
        return categoryService;
    }

    /**
     * Items come from an IssueRepository that is created once.
     */
    @Override
    public ItemsApi getItemsApi() {
        if (itemsApi == null) {
            itemsApi = new IssueRepository(context);
        }
        return itemsApi;
    }

    /**
     * A TitleRepository serves as the CatalogService.
     */
    @Override
    public CatalogService getCatalogService() {
        if (catalogService == null) {
            catalogService = new TitleRepository(context);
        }
        return catalogService;
    }

    /**
     * A CategoryCache is built on first use and then reused.
     */
    @Override
    public CategoryCacheApi getCategoryCacheApi() {
        if (categoryCacheApi == null) {
            categoryCacheApi = new CategoryCache(context);
        }
        return categoryCacheApi;
    }

    /**
     * The connection API is a KioskConnectionManager that is created once per provider.
     */
    @Override
    public KioskConnectionApi getConnectionApi() {
        if (connectionApi == null) {
            connectionApi = new KioskConnectionManager(context);
        }
        return connectionApi;
    }

    /**
     * Subscriptions are handled by one SubscriptionManager instance.
     */
    @Override
    public SubscriptionService getSubscriptionService() {
        if (subscriptionService == null) {
            subscriptionService = new SubscriptionManager(context);
        }
        return subscriptionService;
    }

    /**
     * Returns the same StoreListenerProxy to every caller of this provider.
     */
    @Override
    public ListenerRegistry getListenerRegistry() {
        if (listenerRegistry == null) {
            listenerRegistry = new StoreListenerProxy(context);
        }
        return listenerRegistry;
    }

    /**
     * A RecentSearchStore backs recent searches and is created on first call.
     */
    @Override
    public RecentSearchRepository getRecentSearchRepository() {
        if (recentSearchRepository == null) {
            recentSearchRepository = new RecentSearchStore(context);
        }
        return recentSearchRepository;
    }

    /**
     * Reading history is a SharedPrefsReadingHistory built from the Context on first use.
     */
    @Override
    public ReadingHistory getReadingHistory() {
        if (readingHistory == null) {
            readingHistory = new SharedPrefsReadingHistory(context);
        }
        return readingHistory;
    }
}
