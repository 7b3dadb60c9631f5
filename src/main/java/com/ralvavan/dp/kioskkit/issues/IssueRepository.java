/*
 * Serves issues to callers through the ItemsApi contract, using one of seven RequestCache
 * instances for each kind of query. Each loader builds a string key from an operation name, its
 * arguments and the current session key, then passes the cache a CacheCallback. In that callback,
 * onPending answers from what kioskManager already holds, onNotified asks kioskManager to load and
 * hands the result to deliver, and onItemReady forwards each delivered value to the caller's
 * ResultCallback. Flag, open and download actions go straight to kioskManager and do not use any
 * cache.
 */
package com.ralvavan.dp.kioskkit.issues;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.issues.ConnectionRequester;
import com.ralvavan.dp.connection.model.query.IssueCategoryQuery;
import com.ralvavan.dp.connection.model.filter.Filter2;
import com.ralvavan.dp.connection.model.filter.SortOrder;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.callback.CategoryListener;
import com.ralvavan.dp.kioskkit.callback.IssueProductListener;
import com.ralvavan.dp.kioskkit.callback.IssueReadyListener;
import com.ralvavan.dp.kioskkit.callback.LegacyIssueListener;
import com.ralvavan.dp.kioskkit.callback.MapListener;
import com.ralvavan.dp.kioskkit.callback.TextListener;
import com.ralvavan.dp.kioskkit.items.ItemsApi;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.RequestCache;
import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IssueRepository implements ItemsApi {

    /**
     * Every lookup, load and action below goes through this controller, fetched per context in the
     * constructor.
     */
    KioskKitController kioskManager;

    private Context context;

    /**
     * Built in the constructor from the ConnectionManager instance for the same context.
     */
    private ConnectionRequester connectionRequester;

    /**
     * Each cache pairs a request key with the callbacks waiting for it; the generic arguments tie
     * each cache to a single result type.
     */
    RequestCache<ResultCallback<Issue>, Issue> issueCache = new RequestCache<>();
    RequestCache<ResultCallback<List<Issue>>, List<Issue>> issueListCache = new RequestCache<>();
    RequestCache<ResultCallback<List<Issue>>, List<Issue>> titleIssuesCache = new RequestCache<>();
    RequestCache<ResultCallback<List<Issue>>, List<Issue>> libraryIssuesCache = new RequestCache<>();
    RequestCache<ResultCallback<List<Issue>>, List<Issue>> categoryIssuesCache = new RequestCache<>();
    /**
     * Shared by searchItems, loadItemsByRequest, loadItems and loadFilteredItems; their keys stay
     * apart because each starts with a different operation name.
     */
    RequestCache<ResultCallback<List<Issue>>, List<Issue>> pagedIssuesCache = new RequestCache<>();

    /**
     * Holds generic object lists; refresh clears only this cache.
     */
    RequestCache<ResultCallback<List<Object>>, List<Object>> objectCache = new RequestCache<>();


    /**
     * Both kioskManager and the connection manager come from per-context getInstance calls, so
     * repositories built with the same context work against the same controller.
     */
    public IssueRepository(Context context) {
        this.context = context;
        kioskManager = KioskKitController.getInstance(context);

        ConnectionManager connectionManager = ConnectionManager.getInstance(context);
        connectionRequester = new ConnectionRequester(connectionManager);

    }



    /**
     * Returns at once and reports no completion, so callers cannot tell when the flag has been
     * stored.
     */
    @Override
    public void setItemFlag(@NonNull final Issue item, final boolean value) {
        // The controller call runs inside doInBackground, off the calling thread.
        new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                kioskManager.setItemFlag(item, value);

                return null;
            }
        }.execute();
    }

    /**
     * Passes the call straight to the controller with no caching; readingOptions and listener may
     * be null.
     */
    @Override
    public void openItem(@NonNull Context context, @NonNull Issue item, @Nullable Map<String, Object> readingOptions, @Nullable TextListener listener) {
        kioskManager.openItem(context, item, readingOptions, listener);
    }

    /**
     * Passes the call straight to the controller with no caching; the flavour string is forwarded
     * unchanged.
     */
    @Override
    public void downloadItem(@NonNull Issue item, @NonNull String flavour, @Nullable IssueReadyListener listener) {
        kioskManager.downloadItem(item, flavour, listener);
    }

    /**
     * Loads one issue through issueCache, under a key that changes with both the issue id and the
     * session.
     */
    @Override
    public void loadItemDetails(@NonNull final String issueId, final int requestFlags, @NonNull final ResultCallback<Issue> callback) {
        // For example, id "42" produces the parts "retrieveIssue", "42" and the session key,
        // passed to joinKeys.
        final String requestKey = joinKeys("retrieveIssue", issueId, getSessionKey());

        issueCache.request(requestKey, requestFlags, issueCache.new CacheCallback(requestKey, requestFlags) {

            @Override
            public void onPending(int flags) {
                // Delivers whatever the controller holds for the id, with no error, even when that
                // is null.
                Issue issue = kioskManager.getIssueById(issueId);
                deliver(issue, flags, ConnectionError.noError);
            }

            @Override
            public void onNotified(final int flags) {
                // loadIssues takes a list of ids, so the single id is wrapped in a one-element
                // list.
                List<String> ids = new ArrayList<>();
                ids.add(issueId);

                kioskManager.loadIssues(ids, null, new LegacyIssueListener() {
                    @Override
                    public void onLoaded(Title title, List<Issue> issueList, ConnectionError error) {
                        Issue issue = null;
                        // A null or empty result leaves issue as null; null is then delivered
                        // along with the loader's error.
                        if (issueList != null && issueList.size() > 0)
                            issue = issueList.get(0);

                        deliver(issue, flags, error);
                    }
                });
            }

            // Passes each delivered value, flags and error to the caller unchanged.
            @Override
            public void onItemReady(ResultCallback<Issue> callback, Issue item, int flags, @NonNull ConnectionError error) {
                callback.onResult(item, flags, error);
            }
        }, callback);
    }

    /**
     * Batch version of loadItemDetails, using issueListCache, with the whole id list as part of
     * the key.
     */
    @Override
    public void loadItemsByIds(@NonNull final List<String> issueIds, final int requestFlags, @NonNull final ResultCallback<List<Issue>> callback) {
        // The List object itself is one key part, so two lists with the same ids in a different
        // order may produce different keys.
        final String requestKey = joinKeys("retrieveIssues", issueIds, getSessionKey());

        issueListCache.request(
                requestKey,
                requestFlags,
                issueListCache.new CacheCallback(requestKey, requestFlags) {
                    @Override
                    public void onPending(int flags) {
                        // A set drops duplicate ids before the local lookup; the order of the
                        // result is whatever getIssuesByIds returns.
                        Set<String> idsSet = new HashSet<>();
                        for (String id : issueIds) {
                            idsSet.add(id);
                        }

                        List<Issue> cachedResult = kioskManager.getIssuesByIds(idsSet);
                        deliver(cachedResult, flags, ConnectionError.noError);
                    }

                    @Override
                    public void onNotified(final int flags) {
                        // The load is given the original list, duplicates included, unlike the
                        // local lookup above.
                        kioskManager.loadIssues(issueIds, null, new LegacyIssueListener() {
                            @Override
                            public void onLoaded(Title title, List<Issue> newIssueList, ConnectionError error) {
                                deliver(newIssueList, flags, error);
                            }
                        });
                    }

                    // Forwards the delivered list to the caller without filtering it.
                    @Override
                    public void onItemReady(ResultCallback<List<Issue>> callback, List<Issue> item, int flags, @NonNull ConnectionError error) {
                        callback.onResult(item, flags, error);
                    }
                },
                callback
        );
    }

    /**
     * Fetches all issues of a title, with no paging, through titleIssuesCache.
     */
    @Override
    public void searchItemsByTitle(@NonNull String titleId, final int requestFlags, @NonNull final ResultCallback<List<Issue>> callback) {
        // Has the same operation name as the paged searchItems key, but the two are stored in
        // different caches and so cannot collide.
        final String requestKey = joinKeys("retrieveIssuesForTitle", titleId, getSessionKey());
        // Keeps a final copy for the anonymous callback, because the titleId parameter is not
        // declared final.
        final String finalTitleId = titleId;
        titleIssuesCache.request(
                requestKey,
                requestFlags,
                titleIssuesCache.new CacheCallback(requestKey, requestFlags) {
                    @Override
                    public void onPending(int flags) {
                        List<Issue> cachedResult = kioskManager.getTitleIssues(finalTitleId);
                        deliver(cachedResult, flags, ConnectionError.noError);
                    }

                    @Override
                    public void onNotified(final int flags) {
                        // Passing -1 for both limit and offset asks for the unpaged list, unlike
                        // the paged loadTitleIssues call in searchItems.
                        kioskManager.loadTitleIssues(finalTitleId, null, null, new IssueProductListener() {
                            @Override
                            public void onLoaded(Title title, List<Issue> newIssueList, int responseFlags, ConnectionError error) {
                                // 0x20000 marks that more items are available
                                int deliverFlags = flags;
                                if ((responseFlags & 0x20000) == 0x20000) {
                                    deliverFlags |= 0x20000;
                                }
                                deliver(newIssueList, deliverFlags, error);
                            }
                        }, false, -1, -1);
                    }

                    // Forwards the list and any more-items bit added in onLoaded.
                    @Override
                    public void onItemReady(ResultCallback<List<Issue>> callback, List<Issue> item, int flags, @NonNull ConnectionError error) {
                        callback.onResult(item, flags, error);
                    }
                },
                callback
        );
    }


    /**
     * Paged form of searchItemsByTitle; limit and offset are part of the key, so each page gets
     * its own cache entry.
     */
    @Override
    public void searchItems(@NonNull final String titleId, final int requestFlags, final int limit, final int offset, @NonNull final ResultCallback<List<Issue>> callback) {
        final String requestKey = joinKeys("retrieveIssuesForTitle", titleId, limit, offset, getSessionKey());
        pagedIssuesCache.request(
                requestKey,
                requestFlags,
                pagedIssuesCache.new CacheCallback(requestKey, requestFlags) {
                    @Override
                    public void onPending(int flags) {
                        // The local answer is capped by limit but ignores offset, so each page's
                        // pending answer comes from the same first slice.
                        List<Issue> cachedResult = kioskManager.getTitleIssuesPage(titleId, limit);
                        deliver(cachedResult, flags, ConnectionError.noError);
                    }

                    @Override
                    public void onNotified(final int flags) {
                        // Unlike the local lookup, this load passes both limit and offset.
                        kioskManager.loadTitleIssues(titleId, null, null, new IssueProductListener() {
                            @Override
                            public void onLoaded(Title title, List<Issue> newIssues, int responseFlag, ConnectionError error) {

                                int deliverFlags = flags;
                                // Only the bit marked in searchItemsByTitle is copied from the
                                // response; any other response bits are dropped.
                                if ((responseFlag & 0x20000) == 0x20000) {
                                    deliverFlags |= 0x20000;
                                }
                                deliver(newIssues, deliverFlags, error);
                            }
                        }, false, limit, offset);
                    }

                    @Override
                    public void onItemReady(ResultCallback<List<Issue>> callback, List<Issue> item, int flags, @NonNull ConnectionError error) {
                        callback.onResult(item, flags, error);
                    }
                },
                callback
        );
    }


    /**
     * Loads issues for a category described by the query object, using pagedIssuesCache.
     */
    @Override
    public void loadItemsByRequest(final int requestFlags, @NonNull final IssueCategoryQuery query, @NonNull final ResultCallback<List<Issue>> callback) {
        // The query values are read once here and used both for the key and for the local lookup.
        final String categoryId = query.getCategoryId();
        final int offset = query.getOffset();
        final int limit = query.getLimit();
        final Map<String, Object> filters = query.getFilters();

        // The filters map is a key part, so pages that differ only in their filters get separate
        // entries.
        final String requestKey = joinKeys("retrieveIssuesForCategory", categoryId, limit, offset, filters, getSessionKey());

        pagedIssuesCache.request(
                requestKey,
                requestFlags,
                pagedIssuesCache.new CacheCallback(requestKey, requestFlags) {
                    @Override
                    public void onPending(int flags) {
                        // The local answer uses categoryId and limit only; offset and filters play
                        // no part in it.
                        List<Issue> cachedIssues = kioskManager.getCategoryIssues(categoryId, limit);
                        deliver(cachedIssues, flags, ConnectionError.noError);
                    }

                    @Override
                    public void onNotified(final int flags) {
                        // The whole query is passed on, so the load receives offset and filters
                        // even though the local lookup does not.
                        kioskManager.loadCategoryIssues(query, new CategoryListener() {
                            // Failure and cancellation both deliver null with the loader's error,
                            // keeping any more-items bit from the response.
                            @Override
                            public void onFailure(int responseFlags, ConnectionError error) {
                                int realFlags = flags;
                                if ((responseFlags & 0x20000) == 0x20000) {
                                    realFlags |= 0x20000;
                                }
                                deliver(null, realFlags, error);
                            }

                            @Override
                            public void onCancelled(int responseFlags, ConnectionError error) {
                                int realFlags = flags;
                                if ((responseFlags & 0x20000) == 0x20000) {
                                    realFlags |= 0x20000;
                                }
                                deliver(null, realFlags, error);
                            }

                            // Only this callback delivers a list; the more-items bit is carried
                            // over as in the other loaders.
                            @Override
                            public void onIssuesLoaded(String categoryId, List<Issue> issues, List<Category> subCategories, int responseFlags, ConnectionError error) {
                                int realFlags = flags;
                                if ((responseFlags & 0x20000) == 0x20000) {
                                    realFlags |= 0x20000;
                                }
                                deliver(issues, realFlags, ConnectionError.noError);
                            }

                            @Override
                            public void onIssuesUpdated(String categoryId, List<Issue> issues, List<Category> subCategories, int responseFlags, ConnectionError error) {

                            }

                            // Category or product results do not fit an issue list, so these
                            // callbacks deliver null with a BadParameterError and flags left
                            // unchanged.
                            @Override
                            public void onProductsUpdated(String categoryId, List<Title> products, List<Category> subCategories, int responseFlags, ConnectionError error) {
                                deliver(null, flags, new ConnectionError(ConnectionError.ErrorCode.BadParameterError, "retrieveIssuesForCategory : Expected IssueList but got categories"));
                            }

                            @Override
                            public void onRootCategoriesLoaded(List<Category> categories, int responseFlags, ConnectionError error) {
                                deliver(null, flags, new ConnectionError(ConnectionError.ErrorCode.BadParameterError, "retrieveIssuesForCategory : Expected IssueList but got categories"));
                            }

                            @Override
                            public void onRootCategoriesUpdated(List<Category> categories, int responseFlags, ConnectionError error) {
                                deliver(null, flags, new ConnectionError(ConnectionError.ErrorCode.BadParameterError, "retrieveIssuesForCategory : Expected IssueList but got categories"));
                            }

                            @Override
                            public void onCategoriesLoaded(String categoryId, List<Category> categories, int responseFlags, ConnectionError error) {
                                deliver(null, flags, new ConnectionError(ConnectionError.ErrorCode.BadParameterError, "retrieveIssuesForCategory : Expected IssueList but got categories"));
                            }

                            @Override
                            public void onCategoriesUpdated(String categoryId, List<Category> categories, int responseFlags, ConnectionError error) {
                                deliver(null, flags, new ConnectionError(ConnectionError.ErrorCode.BadParameterError, "retrieveIssuesForCategory : Expected IssueList but got categories"));
                            }

                            @Override
                            public void onProductsLoaded(String categoryId, List<Title> products, List<Category> subCategories, int responseFlags, ConnectionError error) {
                                deliver(null, flags, new ConnectionError(ConnectionError.ErrorCode.BadParameterError, "retrieveIssuesForCategory : Expected IssueList but got categories"));
                            }
                        });
                    }

                    // Forwards the delivered list, or null, to the caller unchanged.
                    @Override
                    public void onItemReady(ResultCallback<List<Issue>> callback, List<Issue> item, int flags, @NonNull ConnectionError error) {
                        callback.onResult(item, flags, error);
                    }
                }, callback);
    }

    @Override
    public void loadItems(int requestFlags, final int limit, final int offset, @Nullable final Map<String, Object> filters, @NonNull final ResultCallback<List<Issue>> callback) {
        // limit and offset are in this key, so each page of one filter set under one session
        // has its own entry in pagedIssuesCache.
        final String requestKey = joinKeys("retrieveIssuesFromUserLibrary", limit, offset, filters, getSessionKey());

        // Reads and loads the user's library through pagedIssuesCache, under the key built above.
        pagedIssuesCache.request(
                requestKey,
                requestFlags,
                pagedIssuesCache.new CacheCallback(requestKey, requestFlags) {
                    @Override
                    public void onPending(int flags) {
                        // The local library list is not sliced by limit or offset, so every page
                        // key gets the same pending answer.
                        List<Issue> inLibraryIssues = kioskManager.getInLibraryIssues();
                        // A null or empty library is still delivered, but with a BadParameterError
                        // instead of noError.
                        if (inLibraryIssues != null && !inLibraryIssues.isEmpty())
                            deliver(inLibraryIssues, flags, ConnectionError.noError);
                        else
                            deliver(inLibraryIssues, flags, new ConnectionError(ConnectionError.ErrorCode.BadParameterError, "retrieveIssuesFromUserLibrary : Expected IssueList but got no items"));
                    }

                    @Override
                    public void onNotified(final int flags) {

                        // The library load receives limit, offset and filters, so its result is
                        // paged, unlike the local answer.
                        kioskManager.loadLibraryIssues(limit, offset, filters, new IssueProductListener() {
                            @Override
                            public void onLoaded(Title title, List<Issue> issueList, int responseFlags, ConnectionError error) {
                                int deliverFlags = flags;
                                // As in the other loaders, only the more-items bit is copied from
                                // responseFlags.
                                if ((responseFlags & 0x20000) == 0x20000) {
                                    deliverFlags |= 0x20000;
                                }
                                deliver(issueList, deliverFlags, error);
                            }
                        });
                    }

                    @Override
                    public void onItemReady(ResultCallback<List<Issue>> callback, List<Issue> item, int flags, @NonNull ConnectionError error) {
                        callback.onResult(item, flags, error);
                    }
                },
                callback
        );
    }

    /**
     * Loads issues through the controller's filtered query, which takes an optional Filter2 and
     * SortOrder on top of the filters map.
     */
    @Override
    public void loadFilteredItems(final int requestFlags, final int limit, final int offset, @Nullable final Map<String, Object> filters, @Nullable final Filter2 filter, @Nullable final SortOrder sortOrder, @NonNull final ResultCallback<List<Issue>> callback) {
        // Filter2 and SortOrder go into the key by hashCode rather than as objects; a null filter
        // or sort order adds a null part.
        final String requestKey = joinKeys("retrieveIssuesPurchased", limit, offset, filters, (filter != null?Integer.valueOf(filter.hashCode()):null), (sortOrder != null?sortOrder.hashCode():null), getSessionKey());

        pagedIssuesCache.request(
                requestKey,
                requestFlags,
                pagedIssuesCache.new CacheCallback(requestKey, requestFlags) {
                    @Override
                    public void onPending(int flags) {
                        // The local query gets offset and limit widened to long, in that order,
                        // after filter and sortOrder.
                        List<Issue> inLibraryIssues = kioskManager.getFilteredIssues(filter, sortOrder, (long)offset, (long)limit);

                        // a full page suggests that more items are available
                        Boolean isMoreToLoad = (inLibraryIssues != null && !inLibraryIssues.isEmpty()) && (inLibraryIssues.size() == limit);
                        // Example: with limit 20, 20 local items set the more-items bit, but 19
                        // items, or an empty list, do not; only the local flags variable changes.
                        if (isMoreToLoad) {
                            flags |= 0x20000;
                        }
                        deliver(inLibraryIssues, flags, ConnectionError.noError);
                    }

                    @Override
                    public void onNotified(final int flags) {

                        // The boolean argument is true when bit 0x400 is set in the caller's
                        // original requestFlags.
                        kioskManager.loadFilteredIssues(limit, offset, filters, filter, sortOrder, (requestFlags & 0x400) > 0, new MapListener() {
                            @Override
                            public void onMapLoaded(List<Issue> items, HashMap<String, Object> attributes, ConnectionError error) {
                                int deliverFlags = flags;
                                // The more-items state comes from the "MoreToLoad" entry of the
                                // attributes map; a null map or a missing key counts as false.
                                Boolean isMoreToLoad = (attributes != null && attributes.containsKey("MoreToLoad")) ? (Boolean) attributes.get("MoreToLoad") : false;
                                if (isMoreToLoad) {
                                    deliverFlags |= 0x20000;
                                }
                                deliver(items, deliverFlags, error);
                            }
                        });



                    }

                    @Override
                    public void onItemReady(ResultCallback<List<Issue>> callback, List<Issue> item, int flags, @NonNull ConnectionError error) {
                        callback.onResult(item, flags, error);
                    }
                },
                callback
        );
    }


    /**
     * Every request key ends with this value, so each session has its own cache entries.
     */
    public String getSessionKey() {
        return kioskManager.getSession().getKey();
    }



    /**
     * Calls clearTimers on all seven caches; the cached entries stay in place.
     */
    @Override
    public void cancelRequests() {
        issueCache.clearTimers();
        issueListCache.clearTimers();
        titleIssuesCache.clearTimers();
        pagedIssuesCache.clearTimers();
        libraryIssuesCache.clearTimers();
        categoryIssuesCache.clearTimers();
        objectCache.clearTimers();
    }

    /**
     * Unlike cancelRequests, this clears stored entries, not timers.
     */
    @Override
    public void clearCache() {
        // Every cache gets clearCache here.
        issueCache.clearCache();
        issueListCache.clearCache();
        titleIssuesCache.clearCache();
        pagedIssuesCache.clearCache();
        libraryIssuesCache.clearCache();
        categoryIssuesCache.clearCache();
        objectCache.clearCache();
    }

    /**
     * Calls clearAll on objectCache alone; the six issue caches keep their entries and timers.
     */
    @Override
    public void refresh() {
        objectCache.clearAll();
    }

    /**
     * Passes the parts to StringUtils.join with a single-space separator, so a part that contains
     * a space can make two different part lists give the same key.
     */
    private String joinKeys(Object... keys) {
        return StringUtils.join(keys, " ");
    }
}
