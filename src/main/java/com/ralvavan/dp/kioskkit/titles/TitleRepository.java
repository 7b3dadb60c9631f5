/*
 * Serves title lookups for the kiosk catalog by pairing each request with a RequestCache, keyed on
 * a string built from the method name and its arguments. Each fetch method gives its cache a
 * CacheCallback. Its onPending answers from a local KioskKitController query, its onNotified
 * starts a remote request through the same controller, and its onItemReady hands delivered items
 * to the caller's ResultCallback. In the limited and bundle-id list requests, bit 0x400 of the
 * incoming flags becomes the refresh argument of the remote call. Bit 0x20000 is added to
 * delivered flags when the remote side reports it or reports more results. cancel, clear and
 * release act on all nine caches together.
 */
package com.ralvavan.dp.kioskkit.titles;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionConfig;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.issues.ConnectionRequester;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.callback.CategoryListener;
import com.ralvavan.dp.kioskkit.callback.ProductErrorListener;
import com.ralvavan.dp.kioskkit.callback.product.ProductListListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.RequestCache;
import com.ralvavan.dp.kioskkit.remote.callback.CatalogListener;
import com.ralvavan.dp.kioskkit.remote.request.CatalogService;
import com.ralvavan.utils.StringUtils;

import java.util.List;
import java.util.Objects;

/**
 * The fields are package-private, so code in the same package can replace the controller or a
 * cache; the callbacks read these fields when they run, not when the request is made.
 */
public class TitleRepository implements CatalogService {

    /**
     * This is the controller singleton for the context. It serves both the local queries in
     * onPending and the remote requests in onNotified.
     */
    KioskKitController kioskDataSource;
    private ConnectionRequester connectionRequester;
    private Context context;

    /**
     * cancel and clear also clear this cache, so its timers and cached results
     * do not outlive both calls.
     */
    RequestCache<ResultCallback<Title>, Title> titleByBundleIdCache = new RequestCache<>();
    /**
     * Each key starts with its method's name, and each cache is used by at most one fetch method,
     * so entries from different kinds of request never share a cache.
     */
    RequestCache<ResultCallback<List<Title>>, List<Title>> titlesByBundleIdsCache = new RequestCache<>();
    RequestCache<ResultCallback<List<Title>>, List<Title>> titlesCache = new RequestCache<>();
    RequestCache<ResultCallback<List<Title>>, List<Title>> titlesByIdCache = new RequestCache<>();
    RequestCache<ResultCallback<List<Issue>>, List<Issue>> issuesCache = new RequestCache<>();
    RequestCache<ResultCallback<List<Issue>>, List<Issue>> issuesByCategoryCache = new RequestCache<>();
    RequestCache<ResultCallback<List<Title>>, List<Title>> titlesInCategoryCache = new RequestCache<>();
    RequestCache<ResultCallback<List<Title>>, List<Title>> titlesByCategoryCache = new RequestCache<>();
    RequestCache<ResultCallback<List<Title>>, List<Title>> titlesLimitedCache = new RequestCache<>();

    /**
     * Looks up the KioskKitController singleton for the given context and builds a
     * ConnectionRequester over the ConnectionManager singleton; the context is kept for both
     * lookups.
     */
    public TitleRepository(Context context) {
        this.context = context;
        kioskDataSource = KioskKitController.getInstance(this.context);
        connectionRequester = new ConnectionRequester(ConnectionManager.getInstance(this.context));
    }

    /**
     * Passes useCache true, so the local answer comes from queryTitlesLimitedCached and the remote
     * request is told to use its cache.
     */
    @Override
    public void fetchTitles(int flags, int offset, int limit, @NonNull final ResultCallback<List<Title>> resultCallback) {
        loadTitlesLimited(flags, true, offset, limit, resultCallback);
    }

    /**
     * Passes useCache false, so this page gets a different key from the same page fetched through
     * fetchTitles, and the local answer comes from queryTitlesLimited.
     */
    @Override
    public void fetchTitlesByPage(int flags, int offset, int limit, @NonNull ResultCallback<List<Title>> callback) {
        loadTitlesLimited(flags, false, offset, limit, callback);
    }

    /**
     * useCache picks the cached or uncached local query and is also passed to the remote request.
     * The cache key holds useCache, offset and limit, so the cached and uncached variants of the
     * same page have separate keys.
     */
    private void loadTitlesLimited(final int flags, final boolean useCache, final int offset,
                                   final int limit, @NonNull final ResultCallback<List<Title>> callback) {
        // The key is built from the elements "retrieveTitlesLimited", useCache, offset and limit,
        // for example ("retrieveTitlesLimited", true, 0, 20) for the first page of twenty.
        String cacheKey = buildCacheKey("retrieveTitlesLimited", useCache, offset, limit);

        // Flag 0x400 requests a refresh
        final boolean refresh = (flags & 0x400) > 0;

        // CacheCallback is an inner class of RequestCache, so it needs an enclosing cache
        // instance; requireNonNull throws NullPointerException at this point if the field was set
        // to null.
        titlesLimitedCache.request(cacheKey, flags,
                Objects.requireNonNull(this.titlesLimitedCache).new CacheCallback(cacheKey, flags) {

                    @Override
                    public void onPending(int flags) {
                        // The int offset and limit are boxed to Long for the controller's query
                        // methods, and useCache picks which of the two local queries runs.
                        List<Title> titles = useCache ? kioskDataSource.queryTitlesLimitedCached(Long.valueOf(offset), Long.valueOf(limit)) :
                                kioskDataSource.queryTitlesLimited(Long.valueOf(offset), Long.valueOf(limit));
                        deliver(titles, flags, ConnectionError.noError);
                    }

                    @Override
                    public void onNotified(int pendingFlags) {
                        final int flags = pendingFlags;

                        kioskDataSource.requestTitlesLimited(useCache, offset, limit, refresh, new CatalogListener() {
                            @Override
                            public void onTitlesLoaded(@NonNull final List<Title> titles,
                                                       @Nullable final ConnectionError error) {
                                // A null error from the remote listener is replaced by
                                // ConnectionError.noError, because onItemReady declares its error
                                // @NonNull.
                                ConnectionError deliverError = error == null ? ConnectionError.noError : error;
                                deliver(titles, flags, deliverError);
                            }
                        });
                    }

                    // Forwards items, flags and error to the caller's callback unchanged; any flag
                    // changes were already made before deliver.
                    @Override
                    public void onItemReady(ResultCallback<List<Title>> callback, List<Title> items, int flags, @NonNull ConnectionError error) {
                        callback.onResult(items, flags, error);
                    }
                }, callback);
    }

    @Override
    public void fetchCategoryTitles(@NonNull String categoryId, final int flags, final int offset, final int limit,
                                      @NonNull final ResultCallback<List<Title>> resultCallback) {
        // The key holds categoryId, offset and limit, so each page of a category has its own
        // entry.
        String cacheKey = buildCacheKey("retrieveTitlesInCategory", categoryId, offset, limit);
        titlesInCategoryCache.request(cacheKey, flags,
                Objects.requireNonNull(this.titlesInCategoryCache).new CacheCallback(cacheKey, flags) {
                    @Override
                    public void onPending(int flags) {
                        // The local query gets only categoryId and offset; limit is used only in
                        // the key and the remote request.
                        deliver(kioskDataSource.queryTitlesInCategory(categoryId, offset), flags, ConnectionError.noError);
                    }

                    @Override
                    public void onNotified(int pendingFlags) {

                        // The listener accepts only title results. Callbacks that report
                        // categories or issues deliver null with a BadParameter error, and product
                        // updates are dropped.
                        CategoryListener listener = new CategoryListener() {
                            @Override
                            public void onProductsLoaded(String categoryId, List<Title> products,
                                                         List<Category> categories, int flags,
                                                         ConnectionError error) {
                                // Carry the 0x20000 flag reported by the listener over to the pending flags
                                int returnFlag = (flags & 0x20000) == 0x20000
                                        ? (pendingFlags | 0x20000) : pendingFlags;

                                // Only bit 0x20000 is taken from the listener's flags; its other
                                // bits are dropped. For example, pendingFlags 0x1 with listener
                                // flags 0x20004 gives 0x20001.
                                deliver(products, returnFlag, error);
                            }

                            @Override
                            public void onFailure(int flags, ConnectionError error) {
                                // A failure delivers a null list with the listener's error, and
                                // the flags are merged in the same way as on success.
                                int returnFlag = (flags & 0x20000) == 0x20000
                                        ? (pendingFlags | 0x20000) : pendingFlags;
                                deliver(null, returnFlag, error);
                            }

                            @Override
                            public void onCancelled(int flags, ConnectionError error) {
                                // A cancellation also delivers a null list. The error is
                                // ConnectionError.noError when isNoError reports none, and
                                // otherwise the listener's error.
                                int returnFlag;
                                if ((flags & 0x20000) == 0x20000) {
                                    returnFlag = pendingFlags | 0x20000;
                                } else {
                                    returnFlag = pendingFlags;
                                }
                                // Checking with isNoError means a cancellation with no error
                                // reaches onItemReady carrying the noError constant itself.
                                if (ConnectionError.isNoError(error)) {
                                    deliver(null, returnFlag, ConnectionError.noError);
                                } else {
                                    deliver(null, returnFlag, error);
                                }
                            }

                            @Override
                            public void onProductsUpdated(String categoryId, List<Title> updated,
                                                          List<Category> categories, int flags,
                                                          ConnectionError error) {
                                // Updates are ignored
                            }

                            // A result of the wrong kind keeps pendingFlags as they are, without
                            // looking at the listener's 0x20000 bit, and adds a BadParameter error
                            // describing what arrived.
                            @Override
                            public void onRootCategoriesLoaded(List<Category> categories, int flags,
                                                               ConnectionError error) {
                                deliver(null, pendingFlags, new ConnectionError(ConnectionError.ErrorCode.BadParameter, "requestTitlesForCategory : Expected Title category but got categories"));
                            }

                            @Override
                            public void onRootCategoriesUpdated(List<Category> updated, int flags,
                                                                ConnectionError error) {
                                deliver(null, pendingFlags, new ConnectionError(ConnectionError.ErrorCode.BadParameter, "requestTitlesForCategory : Expected Title category but got categories"));
                            }

                            @Override
                            public void onCategoriesLoaded(String categoryId,
                                                           List<Category> categories, int flags,
                                                           ConnectionError error) {
                                deliver(null, pendingFlags, new ConnectionError(ConnectionError.ErrorCode.BadParameter, "requestTitlesForCategory : Expected Title category but got subcategories"));
                            }

                            @Override
                            public void onCategoriesUpdated(String categoryId,
                                                            List<Category> updates, int flags,
                                                            ConnectionError error) {
                                deliver(null, pendingFlags, new ConnectionError(ConnectionError.ErrorCode.BadParameter, "requestTitlesForCategory : Expected Title category but got subcategories"));
                            }

                            @Override
                            public void onIssuesLoaded(String categoryId, List<Issue> issues,
                                                       List<Category> categories, int flags,
                                                       ConnectionError error) {
                                deliver(null, pendingFlags, new ConnectionError(ConnectionError.ErrorCode.BadParameter, "requestTitlesForCategory : Expected Title category but got issues and categories"));
                            }

                            @Override
                            public void onIssuesUpdated(String categoryId, List<Issue> updates,
                                                        List<Category> categories, int flags,
                                                        ConnectionError error) {
                                deliver(null, pendingFlags, new ConnectionError(ConnectionError.ErrorCode.BadParameter, "requestTitlesForCategory : Expected Title category but got issues and categories"));
                            }
                        };

                        // The controller takes limit before offset here, the reverse of this
                        // method's own parameters. The second argument is null and the fourth
                        // false, and the request is scoped to TITLE products.
                        kioskDataSource.requestTitlesInCategory(categoryId, null,
                                limit, offset, false, ConnectionConfig.ProductScope.TITLE,
                                listener);
                    }

                    @Override
                    public void onItemReady(ResultCallback<List<Title>> callback, List<Title> items, int flags, @NonNull ConnectionError error) {
                        callback.onResult(items, flags, error);
                    }
                }, resultCallback);
    }

    @Override
    public void fetchTitle(@NonNull final String bundleId, final int flags,
                                     @NonNull final ResultCallback<Title> resultCallback) {

        // The key holds only bundleId, so requests for the same title with different flags share
        // one cache entry.
        String cacheKey = buildCacheKey("retrieveTitleByBundleID", bundleId);
        titleByBundleIdCache.request(cacheKey, flags,
                Objects.requireNonNull(this.titleByBundleIdCache).new CacheCallback(cacheKey, flags) {
                    @Override
                    public void onPending(int flags) {
                        // The local answer is the title found by queryTitleByBundleId for this
                        // bundle id.
                        deliver(kioskDataSource.queryTitleByBundleId(bundleId), flags, ConnectionError.noError);
                    }

                    @Override
                    public void onNotified(int flags) {
                        // The remote title and its error are delivered as the listener gives them,
                        // with the flags passed to onNotified.
                        kioskDataSource.requestTitleByBundleId(bundleId, new ProductErrorListener() {
                            @Override
                            public void onTitleLoaded(Title title, ConnectionError error) {
                                deliver(title, flags, error);
                            }
                        });
                    }

                    @Override
                    public void onItemReady(ResultCallback<Title> callback, Title items, int flags, @NonNull ConnectionError error) {
                        callback.onResult(items, flags, error);
                    }
                }, resultCallback);
    }

    @Override
    public void fetchTitlesByIds(@NonNull final List<String> bundleIds, final boolean useCache, final int offset,
                                       final int limit, final int flags, @NonNull ResultCallback<List<Title>> callback) {

        // The key holds the bundle id list, useCache, offset and limit, so each page has its own
        // key.
        String cacheKey = buildCacheKey("retrieveTitlesByBundleIDs", bundleIds, useCache, offset, limit);
        // Flag 0x400 requests a refresh
        final boolean refresh = (flags & 0x400) > 0;

        // The callback captures bundleIds by reference, so the local query and the remote request
        // both read the caller's list when they run.
        titlesByBundleIdsCache.request(cacheKey, flags,
                Objects.requireNonNull(this.titlesByBundleIdsCache).new CacheCallback(cacheKey, flags) {
                    @Override
                    public void onPending(int flags) {
                        // The local query receives the same bundle ids, useCache, offset and limit
                        // as the remote request.
                        deliver(kioskDataSource.queryTitlesByBundleIds(bundleIds, useCache, offset, limit),flags, ConnectionError.noError);
                    }

                    @Override
                    public void onNotified(int callbackFlags) {
                        kioskDataSource.requestTitlesByBundleIds(bundleIds, useCache, offset, limit, refresh, new ProductListListener() {
                            @Override
                            public void onTitlesLoaded(List<Title> titles, boolean loadMore, ConnectionError error) {
                                // The flags passed to onNotified are copied so that the loadMore
                                // bit can be added without changing them.
                                int flags = callbackFlags;

                                // When the remote side reports more results, bit 0x20000 is set;
                                // for example, callbackFlags 0x400 with loadMore true gives
                                // 0x20400.
                                if (loadMore) {
                                    flags = flags | 0x20000;
                                }
                                deliver(titles, flags, error);
                            }
                        });
                    }

                    @Override
                    public void onItemReady(ResultCallback<List<Title>> callback, List<Title> items, int flags, @NonNull ConnectionError error) {
                        callback.onResult(items, flags, error);
                    }
                }, callback);
    }

    @Override
    public void cancel() {
        // Clears only the timers of every cache; cached results stay until clear is called.
        titleByBundleIdCache.clearTimers();
        titlesByBundleIdsCache.clearTimers();
        titlesCache.clearTimers();
        titlesByIdCache.clearTimers();
        issuesCache.clearTimers();
        issuesByCategoryCache.clearTimers();
        titlesInCategoryCache.clearTimers();
        titlesByCategoryCache.clearTimers();
        titlesLimitedCache.clearTimers();
    }

    @Override
    public void clear() {
        // Empties the stored results of every cache; timers are left to cancel.
        titleByBundleIdCache.clearCache();
        titlesByBundleIdsCache.clearCache();
        titlesCache.clearCache();
        titlesByIdCache.clearCache();
        issuesCache.clearCache();
        issuesByCategoryCache.clearCache();
        titlesInCategoryCache.clearCache();
        titlesByCategoryCache.clearCache();
        titlesLimitedCache.clearCache();
    }

    @Override
    public void release() {
        // Empties every cache first and then clears their timers, so after release no cache keeps
        // results or timers.
        clear();
        cancel();
    }

    private String buildCacheKey(Object... elements) {
        // The elements are passed to StringUtils.join with a single space as separator, so the
        // key's text depends on how each argument, including a list, is turned into text there.
        return StringUtils.join(elements, " ");
    }

}
