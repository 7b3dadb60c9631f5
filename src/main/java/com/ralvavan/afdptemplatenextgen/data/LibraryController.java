/*
 * Loads the issues of one title page by page for the store screen and keeps each received page in
 * pages, so every callback returns the issues of all pages loaded so far as TemplateItems.
 * loadIssues normally requests the next page at the current offset. When the connection has just
 * come back, it replays every stored page size from offset 0 through loadCollection. loadPage
 * records or refreshes the page, advances offset when more issues remain, and re-requests when a
 * page comes back short. loadItem stores the title's cover aspect ratio as textScale for the item
 * factory, loadItems returns all titles sorted by name, and setListener reads reading-history
 * keys.
 */
package com.ralvavan.afdptemplatenextgen.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.data.contract.StoreSource;
import com.ralvavan.afdptemplatenextgen.data.contract.ItemListSource.ItemListCallback;
import com.ralvavan.afdptemplatenextgen.items.TemplateItem;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.filter.Filter2;
import com.ralvavan.dp.connection.model.filter.SortOrder;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.sort.ChainedComparator;
import com.ralvavan.dp.kioskkit.model.sort.DirectedComparator;
import com.ralvavan.dp.kioskkit.model.sort.SortMode;
import com.ralvavan.dp.kioskkit.history.ReadingHistory;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;
import com.ralvavan.storekit.data.Result;
import com.ralvavan.storekit.details.items.IssueItem;
import com.ralvavan.storekit.details.factory.ItemFactory;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.utils.Internet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LibraryController implements StoreSource
{
    protected Context context;
    protected IssueService kioskService;
    protected IssueSource libraryService;
    protected ReadingHistory kioskKitService;
    private Filter2 requestFilter;
    private SortOrder requestOrder;
    /**
     * Set true when a cache result has no issues, and false when the cache has issues or the
     * server answers. While true, offset does not advance and short pages are not re-requested.
     */
    boolean cacheEmpty = false;

    /**
     * last server get offset (if by chance due to weak connexion, request is incomplete, will re-request failed range)
     **/
    protected int offset;
    /**
     * Zero until loadItem stores a cover aspect ratio; only positive values are passed to the item
     * factory.
     */
    protected float textScale;

    /**
     * Starts true, so the first call goes straight to loadPage; a change from false to true
     * triggers a full replay.
     */
    protected boolean internetAvailable = true;

    public LibraryController(Context context)
    {
        this.context = context;
        kioskService = NextGenApplication.getNextGenInstance().getKioskManagerFactory().getIssueService();
        libraryService = NextGenApplication.getNextGenInstance().getKioskManagerFactory().getSubscriptionService();
        kioskKitService = NextGenApplication.getNextGenInstance().getKioskKitServiceFactory().getReadingHistory();
        requestFilter = new Filter2();
        requestOrder = new SortOrder(SortOrder.SortField.publicationDate, false);
        pages = new CopyOnWriteArrayList<>();
    }

    @Override
    public void loadItem(String key, final ItemCallback callback)
    {
        libraryService.loadIssue(key,
                259,
                new ResultCallback<Title>()
                {
                    @Override
                    public void onResult(@Nullable Title title, int state, @NonNull ConnectionError error)
                    {
                        if (callback != null)
                        {
                            // With a null title the aspect ratio is computed from an empty map.
                            // textScale is only updated when a callback is given.
                            HashMap metadata = new HashMap<>();
                            if (title != null)
                            {
                                metadata = title.getMetadata();
                            }
                            textScale = StoreKitUtils.getCoverAspectRatio(metadata);

                            log(">>> onTitleGot :" + (title != null ? title.getName() : "null"));

                            callback.onItem(title, error);
                        }
                    }
                });
    }

    @Override
    public void loadIssues(String key, final int limit, final StoreCallback callback)
    {
        //request if internet available but was not before
        int flags = 259;
        boolean newInternetState = Internet.checkInternetConnection(context);
        // Online requests add 8192 to the default flags; offline requests use 1 alone.
        flags = newInternetState ? flags | 8192 : 1;

        // For example, if the previous call saw no connection and this one does, all stored pages
        // are replayed instead of fetching one more page.
        if (!internetAvailable && newInternetState)
        {
            //load all pages
            loadCollection(key, limit, callback);
        } else
        {
            //just a regular request
            loadPage(key, flags, limit, callback);
        }

        // Updated after dispatch so the next call compares against this call's connection state.
        internetAvailable = newInternetState;
    }

    @Override
    public void loadCollection(final String key, int pageSize, final StoreSource.StoreCallback callback)
    {
        log("----------- Start requesting all previous pages -----------");
        //reset offset to 0
        if (callback != null)
        {
            // Tells the caller that no more pages are expected while the replay runs.
            callback.onCompleted(false);
        }
        // Reset so the replay walks the same offsets again. loadPage advances offset by each page
        // size, so stored sizes 20 and 10 request offsets 0 and 20 when the first page reports
        // more issues.
        offset = 0;
        int flags = 259;
        flags = Internet.checkInternetConnection(context) ? flags | 8192 : 1;

        if (!pages.isEmpty())
        {
            // Page sizes are copied up front because loadPage appends to pages while the replay
            // runs.
            List<Integer> limitList = new ArrayList<>();
            for (PageEntry page : pages)
            {
                limitList.add(page.pageSize);
            }
            final Iterator<Integer> iterator = limitList.iterator();
            final int finalFlags = flags;
            // The Runnable calls itself from each page's callback, so pages are requested one
            // after another rather than all at once.
            new Runnable()
            {
                @Override
                public void run()
                {
                    if (iterator.hasNext())
                    {
                        loadPage(key, finalFlags, iterator.next(), new StoreSource.StoreCallback()
                        {
                            // A fresh flag for each page. loadPage calls onCompleted before
                            // onResult, so onResult sees this page's value.
                            private boolean more = false;

                            @Override
                            public void onResult(List<Result> list, int flags, ConnectionError error)
                            {
                                if (callback != null)
                                {
                                    // Stops early when a page reports no more issues or returns an
                                    // error, because onCompleted is skipped on error and more
                                    // stays false. With a null callback, the replay stops after
                                    // the first stored page.
                                    if (more && iterator.hasNext())
                                    {
                                        run();

                                    } else
                                    {
                                        log(" ====> End requesting, notify listener: more=" + more + "  list=" + list.size());
                                        // Only the last page's result reaches the caller, and it
                                        // already holds the issues of all stored pages.
                                        callback.onResult(list, flags, error);
                                        if (ConnectionError.isNoError(error))
                                        {
                                            callback.onCompleted(more);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCompleted(boolean more)
                            {
                                this.more = more;
                            }
                        });
                    }
                }
            }.run();
        } else
        {
            log("List is empty (?) start from beginning");
            // With nothing stored, a single page of pageSize is requested at the reset offset.
            loadPage(key, flags, pageSize, callback);
        }
    }

    private void loadPage(final String key, final int flags, final int limit, final StoreSource.StoreCallback callback)
    {
        requestFilter.addTitleId(key);
        // Captured before the request so the callback and page key use the offset this request was
        // sent with, even if offset changes before it returns.
        final int reqOffset = offset;
        kioskService.loadIssuesPagedSorted(flags,
                limit,
                reqOffset,
                null,
                requestFilter,
                requestOrder,
                new ResultCallback<List<IssueKiosk>>()
                {
                    @Override
                    public void onResult(@Nullable List<IssueKiosk> list, int state, @NonNull ConnectionError error)
                    {
                        final boolean issueListReceived = list != null && !list.isEmpty();
                        final boolean serverResponse = (state & 2) > 0 && ConnectionError.isNoError(error);
                        String fromServiceStr = (state & 1) > 0 ? "Cache" : "Webservice";
                        String err = !ConnectionError.isNoError(error) ? "Error " : "";
                        StringBuilder logBuilder = new StringBuilder(err + "From " + fromServiceStr);
                        // For a cache result (bit 1), the 0x20000 bit is forced on when the cache
                        // had issues and off when it was empty, so moreToLoad follows the cache
                        // contents.
                        if ((state & 1) > 0)
                        {
                            if (issueListReceived)
                            {
                                cacheEmpty = false;
                                state |= 0x20000;
                                logBuilder.append(" not empty ");

                            } else
                            {
                                cacheEmpty = true;
                                state &= ~0x20000;
                                logBuilder.append(" is empty ");
                            }
                        }

                        // A good server answer clears cacheEmpty even when it carries no issues.
                        if (serverResponse)
                        {
                            cacheEmpty = false;
                        }

                        logBuilder.append(" moreToLoad=").append((state & 0x20000) > 0);

                        // The page is identified by offset and limit. An existing page keeps its
                        // issues unless this is a server response.
                        PageEntry e = new PageEntry(limit, reqOffset, list);
                        boolean pageExists = updateExistingPage(e, serverResponse);
                        if (pageExists)
                        {
                            if (serverResponse)
                            {
                                logBuilder.append(" item refreshed ! ");
                            } else
                            {
                                logBuilder.append(" item no change ");
                            }
                        }
                        if (!pageExists)
                        {
                            logBuilder.append(" item added");
                            pages.add(e);
                        }

                        List<Result> results = new ArrayList<>();

                        ItemFactory itemFactory = new ItemFactory(context);
                        if (textScale > 0)
                        {
                            itemFactory.setScale(textScale);
                        }

                        // Results are rebuilt from every stored page in the order the pages were
                        // added, not just from this page. Each issue becomes a TemplateItem keyed
                        // by its identifier.
                        for (PageEntry entries : pages)
                        {
                            for (IssueKiosk issue : entries.issues)
                            {
                                IssueItem issueItem = itemFactory.createIssueItem(issue);
                                TemplateItem templateItem = new TemplateItem(issueItem.getIdentifier(),
                                        issueItem,
                                        52);
                                results.add(templateItem);
                            }
                        }
                        boolean moreToLoad = (state & 0x20000) > 0;
                        if (moreToLoad && !cacheEmpty)
                        {
                            int newReqOffset = reqOffset + limit;
                            // Advances only if offset has not already moved past this request, so
                            // the cache and webservice results for one request advance it once.
                            // With reqOffset 0 and limit 20, the first result moves offset to 20;
                            // the second sees 20, which is not below 20, and leaves it.
                            if (ConnectionError.isNoError(error)
                                    && offset < newReqOffset)
                            {
                                offset += limit;
                            }

                        }
                        logBuilder.append(" offset=" + reqOffset);
                        logBuilder.append(" limit=" + limit);
                        log(logBuilder.toString());
                        //resend request if issue count received from cache or webservice is lower than request count
                        if (moreToLoad && !cacheEmpty && list != null && list.size() < limit
                                && ConnectionError.isNoError(error))
                        {
                            logBuilder.append("\\n").append(" !! LESS ITEM Received. REQUEST AGAIN");
                            loadPage(key, flags, limit, callback);
                        } else
                        {
                            if (callback != null)
                            {
                                // onCompleted runs before onResult and only when there is no
                                // error; loadCollection relies on this order.
                                if (ConnectionError.isNoError(error))
                                {
                                    callback.onCompleted(moreToLoad);
                                }
                                callback.onResult(results, state, error);
                            }
                        }
                    }
                });
    }

    private boolean updateExistingPage(PageEntry page, boolean refresh)
    {
        if (pages != null)
        {
            for (PageEntry p : pages)
            {
                // Keys look like "page_20_10" for offset 20 and size 10, so only a page with the
                // same offset and size matches.
                if (page.key.equals(p.key))
                {
                    if (refresh)
                    {
                        // A refresh replaces the issue list; otherwise the stored page keeps its
                        // earlier issues but still counts as found.
                        p.issues = page.issues;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private void log(String message)
    {
        Log.d("LibraryController", message);
    }

    protected List<PageEntry> pages;

    private class PageEntry
    {
        String key;
        int pageSize;
        int offset;
        CopyOnWriteArrayList<IssueKiosk> issues;

        public PageEntry(int pageSize, int offset, List<IssueKiosk> list)
        {
            this.key = "page_" + String.valueOf(offset) + "_" + String.valueOf(pageSize);
            this.pageSize = pageSize;
            this.offset = offset;
            // A null list becomes an empty list so result building can iterate every page.
            if (list != null)
            {
                this.issues = new CopyOnWriteArrayList<>(list);
            } else
            {
                this.issues = new CopyOnWriteArrayList<>();
            }
        }
    }

    @Override
    public void loadItems(final ItemListCallback listener)
    {
        libraryService.loadPageRange(259,
                -1,
                -1,
                new ResultCallback<List<Title>>()
                {
                    @Override
                    public void onResult(@Nullable List<Title> titles, int state, @NonNull ConnectionError error)
                    {
                        if (listener != null)
                        {
                            // Null or empty title lists are passed on unsorted, and state and
                            // error pass through unchanged.
                            if (titles != null && !titles.isEmpty())
                            {
                                // Sorts the list in place by name, using a chain with a single
                                // comparator, before handing it on.
                                Collections.sort(titles,
                                        ChainedComparator.combine(new
                                                DirectedComparator<Title>(SortMode.NAME_SORT)));
                            }
                            listener.onItems(titles, state, error);
                        }
                    }
                });
    }

    @Override
    public void setListener(ReadingHistory.KeysCallback listener)
    {
        kioskKitService.loadKeys(listener);
    }
}
