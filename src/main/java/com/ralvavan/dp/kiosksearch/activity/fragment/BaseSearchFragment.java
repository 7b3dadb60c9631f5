/*
 * Shows search results in a RecyclerView, with a swipe-refresh layout, a progress bar and a
 * no-content view. Subclasses supply the adapter and the two load methods, and their callbacks
 * feed results back through showResults. onCreate builds the adapter before onCreateView attaches
 * it to the list. A new view either restores the saved scroll state and reloads the current page,
 * or loads the first page when the adapter is empty. The hasMore flag is shared between the
 * subclass callbacks, which set it from each result, and the swipe callback, which reads it and
 * clears it to gate loading more.
 */
package com.ralvavan.dp.kiosksearch.activity.fragment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kiosksearch.view.adapter.SearchAdapter;
import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.widgets.ImprovedSwipeRefreshLayout;
import com.ralvavan.framework.utils.widgets.recycler.BaseItemAnimator;
import com.ralvavan.storekit.fragment.Refreshable;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentModel;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSearchFragment extends Fragment implements Refreshable {

    /**
     * Handler used to hide the swipe refresh indicator with a delay.
     */
    private static final Handler handler = new Handler();

    /**
     * Hide refresh layout runnable.
     */
    private final Runnable hideRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable runs up to a second after showResults, and the layout only exists once
            // onCreateView has run.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Zero means not yet computed; getPageSize fills it on first use and then returns the cached
     * value.
     */
    protected int pageSize;
    protected ViewGroup container;
    protected RecyclerView recyclerView;
    protected SearchAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Scroll state waiting to be applied; the subclass reloadCurrentPage callbacks restore it once
     * results are in the adapter.
     */
    protected Parcelable recyclerState;
    protected ImprovedSwipeRefreshLayout swipeRefreshLayout;
    private BaseListNoContentItemView noContentView;

    /**
     * Starts true; result callbacks overwrite it, and the swipe callback clears it while its
     * request is pending.
     */
    protected boolean hasMore = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so the adapter and its items outlive the view
        // and an empty check can skip reloading.
        adapter = createAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        this.container = (ViewGroup) view;

        // recycler view
        recyclerView = (RecyclerView) view.findViewById(R.id.search_content_view);
        recyclerView.setItemAnimator(new BaseItemAnimator() {
            @Override
            protected void prepareAnimation(View view) {
                // Items start half their height above their slot and fully transparent (a 101px
                // row starts at -50). configureAnimation slides them to 0 and fades them in, and
                // resetAnimation puts both values back.
                view.setTranslationY(-view.getHeight() / 2);
                view.setAlpha(0f);
            }

            @Override
            protected ViewPropertyAnimatorCompat configureAnimation(View view, ViewPropertyAnimatorCompat animation) {
                return animation
                        .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setInterpolator(new DecelerateInterpolator())
                        .translationY(0)
                        .alpha(1);
            }

            @Override
            protected void resetAnimation(View view) {
                view.setTranslationY(0);
                view.setAlpha(1f);
            }
        });
        recyclerView.setAdapter(adapter);
        // Must be set before initSwipeRefresh, which casts it to LinearLayoutManager for the swipe
        // callback.
        layoutManager = new SearchLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // no content view
        noContentView = (BaseListNoContentItemView) view.findViewById(R.id.no_content_view);

        // swipe refresh layout
        swipeRefreshLayout = (ImprovedSwipeRefreshLayout) view.findViewById(R.id.search_swipe_container);
        // Needs both the refresh layout and the layout manager assigned above.
        initSwipeRefresh();

        // bundle saved?
        if (savedInstanceState != null) {
            // The saved scroll state is only stored here; it is applied after reloadCurrentPage
            // delivers items, so the list has rows to restore against.
            setLoading(true);
            // restore the recycler view state
            recyclerState = savedInstanceState.getParcelable("recyclerState");
            reloadCurrentPage();
        } else {
            // if no data has been downloaded yet, we show the loading indicator
            if (adapter.getItemCount() == 0) {
                setLoading(true);
                loadFirstPage();
            }
        }

        ViewCompat.setElevation(recyclerView, DensityUtils.dpToPx(5));

        return view;
    }

    @Override
    public void refresh() {
        // Does nothing while detached from an activity. With no items the full progress bar shows;
        // otherwise the swipe indicator shows over the current list.
        if (isAdded()) {
            if (adapter.getItemCount() == 0) {
                setLoading(true);
            } else {
                swipeRefreshLayout.setRefreshing(true);
            }

            reloadCurrentPage();
        }
    }

    private void initSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.spinner_colors));
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setSwipeCallback(
                new ImprovedSwipeRefreshLayout.SwipeCallback((LinearLayoutManager) layoutManager, (int) Math.ceil(getPageSize() / 2.0)) {
                    @Override
                    public boolean shouldLoadMore() {
                        // The subclass's hasMore must be true as well as the base check.
                        return hasMore && super.shouldLoadMore();
                    }

                    @Override
                    public void onLoadMore() {
                        // disable loading of additional items
                        hasMore = false;
                        loadFirstPage();
                        // show refresh layout
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
    }

    /**
     * Uses the display's longer side, so the value does not depend on orientation; from API 17 the
     * real size includes system bars. Example: a long side of 1920px with 300px items gives 6.4
     * items, doubled to 12.8, rounded up to 13.
     */
    protected int getPageSize() {
        if (pageSize == 0) {
            int availableSpace;
            int itemHeightPx = getResources().getDimensionPixelOffset(R.dimen.search_issue_height);

            Point screenSize = new Point();
            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(screenSize);
            } else {
                display.getSize(screenSize);
            }
            availableSpace = Math.max(screenSize.x, screenSize.y);

            float numberItems = (float) availableSpace / itemHeightPx;
            pageSize = (int) Math.ceil(numberItems * 2f);
        }

        return pageSize;
    }

    /**
     * Turning loading off leaves the no-content view as it is; showResults decides whether to show
     * it.
     */
    public void setLoading(boolean loading) {
        StoreKitUtils.toggleProgressBar(container, loading);
        if (loading) {
            noContentView.setVisibility(View.GONE);
        }
    }

    abstract void loadFirstPage();

    abstract void reloadCurrentPage();

    abstract SearchAdapter createAdapter();

    protected void showResults(List<SearchItem> items, ConnectionError checknetworkError) {
        // hide the refresh indicator after a short delay
        handler.removeCallbacks(hideRefreshRunnable);
        handler.postDelayed(hideRefreshRunnable, 1000L);

        setLoading(false);

        // Null and empty lists both go to the no-content branch, which also clears the adapter.
        if (items != null && !items.isEmpty()) {
            // results
            noContentView.setVisibility(View.GONE);
            adapter.setItems(items);
        } else {
            // no results
            NoContentModel model = new NoContentModel(checknetworkError);
            // An empty result with a connection error gets the offline message.
            if (checknetworkError != null && !ConnectionError.isNoError(checknetworkError)) {
                model.setMessage(getResources().getString(R.string.search_error_offline));
            }
            noContentView.setVisibility(View.VISIBLE);
            noContentView.bind(model);
            adapter.setItems(new ArrayList<>());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // store recycler view state
        if (layoutManager != null) {
            // The key must match the one read in onCreateView.
            outState.putParcelable("recyclerState", layoutManager.onSaveInstanceState());
        }
    }

    /**
     * Keeps the context so smoothScrollToPosition can build its own scroller.
     */
    protected static class SearchLayoutManager extends LinearLayoutManager {
        private Context context;

        public SearchLayoutManager(Context context) {
            super(context);
            this.context = context;
        }

        public SearchLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            this.context = context;
        }

        public SearchLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            this.context = context;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // scroll speed depends on the current vertical scroll offset
            final int offset = computeVerticalScrollOffset(state);

            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // Direction comes from the layout manager's own orientation and reverse
                    // setting.
                    return SearchLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return 1000f / offset;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }
}
