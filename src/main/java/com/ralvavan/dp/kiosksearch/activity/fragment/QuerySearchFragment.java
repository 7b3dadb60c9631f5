/*
 * Searches all issues for a free-text query passed in the arguments and lists the matching issues.
 * It uses the base class's first-page and reload-from-offset flow, with currentOffset kept in the
 * saved bundle. Tapping an issue saves the scroll position, then branches on the issue's page
 * count. Issues with pages go to the host activity's OnItemSelectedListener; issues with no pages
 * open the download screen with a fade transition.
 */
package com.ralvavan.dp.kiosksearch.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kiosksearch.data.search.QuerySearchManager;
import com.ralvavan.dp.kiosksearch.data.search.QuerySearchManagerImpl;
import com.ralvavan.dp.kiosksearch.view.adapter.SearchAdapter;
import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.CounterDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.IssueDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.LimitDelegate;
import com.ralvavan.dp.kiosksearch.view.delegate.AdapterDelegatesManager;
import com.ralvavan.dp.kiosksearch.view.search.model.SearchIssueItem;
import com.ralvavan.storekit.StoreKitApplication;

import java.util.List;

public class QuerySearchFragment extends BaseSearchFragment {
    private QuerySearchManager searchManager;
    private int currentOffset;
    private String query;
    /**
     * The host activity, set only when it implements the interface; while null, clicks on issues
     * with pages do nothing.
     */
    private OnItemSelectedListener listener;

    public static QuerySearchFragment newInstance(String query) {
        Bundle arguments = new Bundle();
        arguments.putString("query", query);

        QuerySearchFragment f = new QuerySearchFragment();
        f.setArguments(arguments);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchManager = new QuerySearchManagerImpl(getContext());
        query = getArguments().getString("query");
        if (savedInstanceState != null) {
            currentOffset = savedInstanceState.getInt("currentOffset");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) context;
        }
    }

    @Override
    void loadFirstPage() {
        searchManager.search(query, getPageSize(), new QuerySearchManager.SearchCallback() {
            @Override
            public void onSearchResult(List<SearchItem> items, boolean hasMore, int offset, ConnectionError error) {
                QuerySearchFragment.this.hasMore = hasMore;
                // Only the first-page search moves the offset; reloads reuse it.
                currentOffset = offset;
                showResults(items, error);
            }
        });
    }

    @Override
    void reloadCurrentPage() {
        searchManager.searchFromOffset(query, getPageSize(), currentOffset, new QuerySearchManager.SearchCallback() {
            @Override
            public void onSearchResult(List<SearchItem> items, boolean hasMore, int offset, ConnectionError error) {
                QuerySearchFragment.this.hasMore = hasMore;
                showResults(items, error);
                // Applied after the items are set, so the saved or click-time position has rows to
                // restore against.
                layoutManager.onRestoreInstanceState(recyclerState);
            }
        });
    }

    @Override
    SearchAdapter createAdapter() {
        final IssueDelegate.OnIssueClickListener issueListener = new IssueDelegate.OnIssueClickListener() {
            @Override
            public void onIssueClick(SearchIssueItem item) {
                // store recycler state
                recyclerState = layoutManager.onSaveInstanceState();

                // An issue with one or more pages goes to the host; one with zero pages opens the
                // download screen.
                if (item.getPageCount() > 0) {
                    // notify the listener
                    if (listener != null) {
                        listener.onItemSelected(item);
                    }
                } else {
                    // open the issue by its id
                    String issueId = item.getIssueId();
                    // The extras identify the issue by id and give Issue as its class.
                    Intent intent = StoreKitApplication.getInstance().getIntentFactory().downloadIntent(getContext());
                    intent.putExtra("EXTRA_ITEM_ID", issueId);
                    intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
                    // Requires the fragment's context to be an AppCompatActivity; the fade pair is
                    // set right after startActivity so it applies to this transition.
                    AppCompatActivity activity = ((AppCompatActivity) getContext());
                    getContext().startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        };

        View.OnClickListener scrollToTopListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        };

        return new SearchAdapter() {
            @Override
            protected void registerDelegates(AdapterDelegatesManager<SearchItem> delegatesManager) {
                // Rows are rendered by counter, issue and limit delegates; the limit row's click
                // scrolls back to the top.
                delegatesManager
                        .addDelegate(new CounterDelegate())
                        .addDelegate(new IssueDelegate(issueListener))
                        .addDelegate(new LimitDelegate(scrollToTopListener));
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putInt("currentOffset", currentOffset);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(SearchIssueItem item);
    }
}
