package com.ralvavan.dp.kioskkit.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKit;
import com.ralvavan.dp.kioskkit.callback.ShelfListener;
import com.ralvavan.dp.kioskkit.model.FeaturedItem2;
import com.ralvavan.dp.kioskkit.cache.api.CategoryCacheApi;
import com.ralvavan.dp.kioskkit.cache.listener.CategoryListener;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.cache.CacheService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Cache for category
 */
public class CategoryCache implements CategoryCacheApi {

    /**
     * the context
     */
    private Context context;

    /**
     * the kiosk kit
     */
    private KioskKit kioskKit;

    /**
     * the items cache
     */
    private CacheService<String, FeaturedItem2> issueCache;

    /**
     * the cached item ids per key
     */
    private CacheService<String, List<String>> idsCache;

    /**
     * keys currently being queried
     */
    private List<String> loadingKeys;

    /**
     * keys currently being queried for details
     */
    private List<String> loadingDetailKeys;

    /**
     * the request timer
     */
    private CacheRequestTimer<String> upToDateTimer;

    /**
     * the pending listeners when querying
     */
    private HashMap<String, CopyOnWriteArrayList<CategoryListener>> pendingListeners;

    /**
     * the pending detail listeners when querying
     */
    private HashMap<String, CopyOnWriteArrayList<CategoryListener>> pendingDetailListeners;

    public CategoryCache(Context context) {

        this.context = context;
        this.kioskKit = KioskKit.getInstance(this.context);
        this.issueCache = new CacheService<String, FeaturedItem2>(100);
        this.idsCache = new CacheService<String, List<String>>(10);
        this.loadingKeys = new ArrayList<String>();
        this.loadingDetailKeys = new ArrayList<String>();
        this.upToDateTimer = new CacheRequestTimer<String>();
        this.pendingListeners = new HashMap<String, CopyOnWriteArrayList<CategoryListener>>();
        this.pendingDetailListeners = new HashMap<String, CopyOnWriteArrayList<CategoryListener>>();
    }

    @Override
    public void requestCategories(@NonNull final String language, CategoryListener listener) {

        //add listener to list
        final String key = buildKey(language, getScope());

        CopyOnWriteArrayList<CategoryListener> listeners = pendingListeners.get(key);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<CategoryListener>();
            pendingListeners.put(key, listeners);
        }

        // A listener already queued for this key is not added twice, so it gets at most one
        // onResult per load. Null listeners can be queued but are skipped on dispatch.
        if (!listeners.contains(listener))
            listeners.add(listener);

        //check if currently querying
        boolean inProgress = loadingKeys.contains(key);

        //querying task
        final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            // Written in doInBackground and read in onPostExecute; it starts empty so listeners
            // always get a list.
            private List<FeaturedItem2> items = new ArrayList<FeaturedItem2>();

            @Override
            protected Void doInBackground(Void... params) {

                //check if key is already in cache
                List<String> ids = idsCache.get(key);
                // When the id list is cached, only items evicted from issueCache are fetched
                // again.
                if (ids == null) {

                    //query featured issues if not cached
                    items = kioskKit.getFeaturedItems(language);

                    //get ids & put items in cache
                    List<String> idsToQuery = new ArrayList<String>();
                    for (FeaturedItem2 item : items) {

                        idsToQuery.add(item.getId());

                        //put in cache
                        issueCache.put(item.getId(), item);
                    }

                    //put ids in cache
                    idsCache.put(key, idsToQuery);
                }
                else {

                    //query issues if necessary
                    items = new ArrayList<FeaturedItem2>();
                    resolveCached(ids, items);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                //propagate items
                List<CategoryListener> listeners = pendingListeners.get(key);
                if (listeners != null) {

                    for (CategoryListener listener : listeners) {
                        if (listener != null) {
                            listener.onResult(items, null);
                        }
                    }

                    // The queue is dropped after dispatch, so the next request for this key starts
                    // a fresh list and a new load.
                    pendingListeners.remove(key);
                }

                //remove key
                loadingKeys.remove(key);
            }
        };

        //execute task if not already done
        if (!inProgress) {

            // Only the first request for a key starts a load. Later callers are only queued above
            // and are served by the running load's onPostExecute.
            loadingKeys.add(key);
            task.execute();
        }
    }

    /**
     * resolve ids to items (cached)
     * @param ids the ids
     * @param items the items
     */
    private void resolveCached(List<String> ids, List<FeaturedItem2> items) {

        // A set, so an id listed twice is fetched only once.
        Set<String> idsToQuery = new HashSet<String>();
        for (String id : ids) {

            //get cached item
            FeaturedItem2 item = issueCache.get(id);
            if (item != null) {
                items.add(item);
            }
            else {
                idsToQuery.add(id);
            }
        }

        //query items
        List<FeaturedItem2> list = kioskKit.getItems(idsToQuery);
        for (FeaturedItem2 item : list) {

            //put in cache
            issueCache.put(item.getId(), item);
        }

        // Fetched items are appended after the cached ones, so the result may not follow the order
        // of ids.
        items.addAll(list);
    }

    @Override
    public void requestCategoryDetails(final String categoryId, CategoryListener listener) {

        //add listener to list
        final String key = buildKey(categoryId, getScope());
        CopyOnWriteArrayList<CategoryListener> listeners = pendingDetailListeners.get(key);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<CategoryListener>();
            pendingDetailListeners.put(key, listeners);
        }

        if (!listeners.contains(listener))
            listeners.add(listener);

        //check if currently querying
        boolean inProgress = loadingDetailKeys.contains(key);

        //querying task
        final Runnable task = new Runnable() {

            @Override
            public void run() {

                // The request uses the device language, not a caller-given one; the key holds only
                // the category id and scope.
                kioskKit.requestShelf(categoryId, Locale.getDefault().getLanguage(), new ShelfListener() {

                    @Override
                    public void onShelfLoaded(@NonNull String language, @NonNull String id,
                                  @NonNull List<FeaturedItem2> issues, @NonNull ConnectionError error) {

                        // On error nothing is cached and the key is not marked up to date, but
                        // listeners still get the issues together with the error.
                        if (ConnectionError.isNoError(error)) {

                            //get ids & put items in cache
                            List<String> idsToQuery = new ArrayList<String>();
                            for (FeaturedItem2 item : issues) {

                                idsToQuery.add(item.getId());

                                //put in cache
                                issueCache.put(item.getId(), item);
                            }

                            //put ids in cache
                            idsCache.put(key, idsToQuery);

                            //mark key as up to date
                            upToDateTimer.add(key);
                        }

                        //propagate items
                        List<CategoryListener> listeners = pendingDetailListeners.get(key);
                        if (listeners != null) {

                            for (CategoryListener listener : listeners) {

                                if (listener != null) {
                                    listener.onResult(issues, error);
                                }
                            }

                            //remove temp list for current key
                            pendingDetailListeners.remove(key);
                        }

                        //remove key
                        loadingDetailKeys.remove(key);
                    }
                });
            }
        };

        //execute task if not already done
        if (!inProgress) {

            loadingDetailKeys.add(key);
            // The key is marked as loading before run() because run() executes on the calling
            // thread, and if requestShelf calls back synchronously its handler removes the key;
            // adding it afterwards would leave the key stuck and block all later requests for it.
            task.run();
        }
    }

    @Override
    public boolean isUpToDate(@NonNull String id) {

        String key = buildKey(id, getScope());
        // Only successful detail loads add keys to this timer; requestCategories never does.
        return upToDateTimer.isUpToDate(key);
    }

    /**
     * @param params the objects to join
     * @return the generated key with the given objects
     */
    private String buildKey(Object... params) {
        return StringUtils.join(params, " ");
    }

    /**
     * @return the scope on which we operate
     */
    public String getScope() {
        return kioskKit.getConfiguration().getCurrentSource().getId();
    }
}
