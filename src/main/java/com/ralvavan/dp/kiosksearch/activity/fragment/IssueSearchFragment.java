/*
 * Searches inside one issue and lists the matching pages, using the query, issueId, zaveId and
 * readerId from its arguments. loadFirstPage starts a search and stores the returned offset.
 * reloadCurrentPage searches again from that stored offset and then restores the saved scroll
 * state. Both pass their results to the base class's showResults. Tapping a page turns its path
 * into a deep link on the app's scheme, and the deep-link handler starts the resulting screen.
 */
package com.ralvavan.dp.kiosksearch.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kiosksearch.data.search.IssueSearchManager;
import com.ralvavan.dp.kiosksearch.data.search.IssueSearchManagerImpl;
import com.ralvavan.dp.kiosksearch.view.adapter.SearchAdapter;
import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.CounterDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.HeaderDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.LimitDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.PageDelegate;
import com.ralvavan.dp.kiosksearch.view.delegate.AdapterDelegatesManager;
import com.ralvavan.framework.utils.deeplink.DeepLinkCallback;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

public class IssueSearchFragment extends BaseSearchFragment {
    private IssueSearchManager searchManager;
    /**
     * Set only by the first-page result and the saved bundle; reloads reuse it without changing
     * it.
     */
    private int currentOffset;
    private String query;
    private String issueId;
    private String zaveId;
    private String readerId;
    /**
     * Taken from the application when the fragment is constructed and kept for its lifetime.
     */
    private final StoreKitDeepLinkHandlerInterface deepLinkHandler;

    public IssueSearchFragment() {
        deepLinkHandler = StoreKitApplication.getInstance().getDeepLinkHandler();
    }

    /**
     * Values go in the arguments bundle because the system recreates fragments through the
     * no-argument constructor and restores their arguments.
     */
    public static IssueSearchFragment newInstance(String query, String issueId, String zaveId, String readerId) {
        Bundle arguments = new Bundle();
        arguments.putString("query", query);
        arguments.putString("issueId", issueId);
        arguments.putString("zaveId", zaveId);
        arguments.putString("readerId", readerId);

        IssueSearchFragment f = new IssueSearchFragment();
        f.setArguments(arguments);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchManager = new IssueSearchManagerImpl(getContext());
        query = getArguments().getString("query");
        issueId = getArguments().getString("issueId");
        zaveId = getArguments().getString("zaveId");
        readerId = getArguments().getString("readerId");
        if (savedInstanceState != null) {
            currentOffset = savedInstanceState.getInt("currentOffset");
        }

        // Runs in onCreate, before onCreateView can trigger any search.
        searchManager.initialize();
    }

    @Override
    void loadFirstPage() {
        searchManager.search(query, issueId, zaveId, readerId, getPageSize(), new IssueSearchManager.SearchCallback() {
            @Override
            public void onSearchResult(@NonNull List<SearchItem> items, boolean hasMore, int offset, @NonNull ConnectionError error) {
                // Re-arms or blocks the swipe load-more check from the server's answer.
                IssueSearchFragment.this.hasMore = hasMore;
                // Only the first-page search moves the offset that reloads and the saved state
                // use.
                currentOffset = offset;
                showResults(items, error);
            }
        });
    }

    @Override
    void reloadCurrentPage() {
        searchManager.searchFromOffset(query, issueId, zaveId, readerId, getPageSize(), currentOffset, new IssueSearchManager.SearchCallback() {
            @Override
            public void onSearchResult(@NonNull List<SearchItem> items, boolean hasMore, int offset, @NonNull ConnectionError error) {
                IssueSearchFragment.this.hasMore = hasMore;
                showResults(items, error);
                // Restored after showResults so the adapter already holds the rows the saved
                // position refers to.
                layoutManager.onRestoreInstanceState(recyclerState);
            }
        });
    }

    @Override
    SearchAdapter createAdapter() {
        View.OnClickListener scrollToTopListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through SearchLayoutManager, so the scroll back to the top takes about a
                // second.
                recyclerView.smoothScrollToPosition(0);
            }
        };

        // Rows are rendered by four delegates: page results, counter, limit (whose click scrolls
        // to the top) and header.
        return new SearchAdapter() {
            @Override
            protected void registerDelegates(AdapterDelegatesManager<SearchItem> delegatesManager) {
                delegatesManager
                        .addDelegate(new PageDelegate(new PageDelegate.OnPageClickListener() {
                            boolean enabled = true;

                            @Override
                            public void onPageClick(String data) {
                                String target = data;
                                if (!TextUtils.isEmpty(target) && target.startsWith("/")) {
                                    target = target.substring(1, target.length());
                                }

                                // generate deeplink
                                String scheme = getResources().getString(R.string.afsmt_app_scheme);
                                String path = scheme + "://" + target;

                                // The handler gives the link's screen to its callback, which opens it.
                                deepLinkHandler.handleUri(getActivity(), Uri.parse(path), new DeepLinkCallback() {
                                    @Override
                                    public void onIntent(@Nullable Intent intent) {
                                        // A null intent means the link resolved to no screen, so
                                        // nothing is started.
                                        if (intent != null) {
                                            startActivity(intent);
                                        }
                                    }
                                }, null);
                            }
                        }))
                        .addDelegate(new CounterDelegate())
                        .addDelegate(new LimitDelegate(scrollToTopListener))
                        .addDelegate(new HeaderDelegate());
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        deepLinkHandler.reset();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putInt("currentOffset", currentOffset);
    }
}
