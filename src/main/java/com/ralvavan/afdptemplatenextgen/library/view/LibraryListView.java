/*
 * Displays a library's titles and issues in a paged grid inside a swipe-refresh container, with an
 * optional last-read row at the top. The fragment drives it through LoadOptions: forLibrary sets
 * an id and loads it once the view has a measured width, and reload lists titles through
 * loadIssues. loadLibrary derives a page size from the cover ratio and view size, then requests
 * pages whose results come back through onResult and onCompleted. onCompleted turns endless-scroll
 * paging on or off, and a shared handler posts list updates and hides the refresh spinner.
 */
package com.ralvavan.afdptemplatenextgen.library.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatemodule.utils.AppConfig;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.data.contract.StoreSource;
import com.ralvavan.afdptemplatenextgen.data.contract.ItemListSource;
import com.ralvavan.afdptemplatenextgen.items.TemplateItem;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadListView;
import com.ralvavan.afdptemplatenextgen.library.view.title.LibraryTitleItemView;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.history.ReadingHistory;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.EndlessScrollListener;
import com.ralvavan.storekit.adapter.CellAdapter;
import com.ralvavan.storekit.data.Result;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentModel;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class LibraryListView extends FrameLayout implements StoreSource.StoreCallback {
    /**
     * Set while a library id waits for a measured width; cleared when setLibraryId or onMeasure
     * starts loadLibrary.
     */
    private boolean needsLoad = true;
    private boolean lastReadEnabled;

    private StoreKitListBuilder<Result> adapterHolder;
    protected List<Result> items;

    private StoreSource issueProvider;
    private String libraryId;
    protected int itemsPerPage;
    protected float cellRatio;
    private SwipeRefreshLayout refreshLayout;
    private EndlessScrollListener scrollListener;
    /**
     * Gates onLoadMore; onCompleted sets it from its moreItems flag, and setLibraryId,
     * reloadIssues and clearItems turn it off.
     */
    private boolean scrollLoadEnabled;

    /**
     * Built with the no-argument constructor during class initialisation, so it uses that thread's
     * looper, and every instance posts to it.
     */
    private static final Handler handler = new Handler();

    /**
     * A single runnable instance lets scheduleHideRefresh cancel the previous pending hide before
     * posting a new one.
     */
    private final Runnable hideRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    public LibraryListView(Context context) {
        this(context, null);
    }

    public LibraryListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LibraryListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LibraryListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // In the layout editor nothing is built, so the adapter, refresh layout and item provider
        // stay null there.
        if (!isInEditMode()) {

            adapterHolder = StoreKitListBuilder.create(new StoreKitListBuilder.VerticalListProvider<Result>(this) {
                @Override
                public View createView() {
                    return LayoutInflater.from(getContext()).inflate(R.layout.library_issues_list_view, LibraryListView.this, true);
                }

                @Override
                public RecyclerView.Adapter createAdapter(List<Result> items) {
                    return  new CellAdapter(items, new CellAdapter.ViewHolderFactory() {
                        @Override
                        public CellAdapter.CellViewHolder createViewHolder(ViewGroup parentGroup, int viewType) {
                            CellAdapter.CellViewHolder holder = null;
                            // Each view type maps to one layout; a type not listed returns a null
                            // holder.
                            switch (viewType) {
                                case 10:
                                    holder = new CellAdapter.CellViewHolder<>((LibraryTitleItemView) LayoutInflater.from(getContext()).inflate(R.layout.library_title_item_left_view, parentGroup, false));
                                    break;
                                case 11:
                                    holder = new CellAdapter.CellViewHolder<>((LibraryTitleItemView) LayoutInflater.from(getContext()).inflate(R.layout.library_title_item_right_view, parentGroup, false));
                                    break;
                                case 3:
                                    holder = new CellAdapter.CellViewHolder<>((LastReadListView) LayoutInflater.from(getContext()).inflate(R.layout.last_read_list_view, parentGroup, false));
                                    break;
                                case 52:
                                    holder = new CellAdapter.CellViewHolder<>((IssueCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_issue, parentGroup, false));
                                    break;
                                case 4:
                                    holder = new CellAdapter.CellViewHolder<>((BaseListNoContentItemView) LayoutInflater.from(getContext()).inflate(R.layout.sk_no_content_centered, parentGroup, false));
                                    break;
                            }
                            return holder;
                        }
                    });
                }

                @Override
                public RecyclerView.LayoutManager createLayoutManager() {
                    // The span count comes from the same integer resource that computeRowCount
                    // reads, so the page size matches the grid's columns.
                    final GridLayoutManager layoutManager = new GridLayoutManager(
                            getContext(), getResources().getInteger(R.integer.storekit_detailview_category_grid_span)
                    );
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            int maxSpan = layoutManager.getSpanCount();

                            // issue cells take one column, every other item spans the full row
                            return 52 == adapterHolder.getAdapter().getItemViewType(position)
                                    ? 1
                                    : maxSpan;
                        }
                    });
                    return layoutManager;
                }
            });
            // loadLibrary uses the size of this list to choose between loadCollection and
            // loadIssues.
            items = adapterHolder.getItems();

            refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_issue);
            int[] rgb = getResources().getIntArray(R.array.spinner_colors);
            refreshLayout.setColorSchemeColors(rgb);
            refreshLayout.setRotation(180F);
            // Swiping does not start a refresh; the spinner is only shown and hidden in code
            // through setRefreshing.
            refreshLayout.setEnabled(false);

            adapterHolder.getRecyclerView().setRotation(180F);

            issueProvider = NextGenApplication.getNextGenInstance().getKioskFactory().createShelfAdapter(getContext());
        }
    }

    private void setLibraryId(String libraryId) {
        // Paging stays off until the next onCompleted reports more items.
        scrollLoadEnabled = false;
        needsLoad = true;
        this.libraryId = libraryId;
        // loading needs the measured size; otherwise onMeasure starts it
        if (getMeasuredWidth() > 0 && libraryId != null) {
            needsLoad = false;
            loadLibrary(libraryId);
        }
    }

    private void reloadIssues() {
        scrollLoadEnabled = false;
        loadIssues();
    }

    private void loadIssues() {
        // The progress bar appears only when nothing is on screen, so a reload keeps the current
        // items visible while it fetches.
        if (adapterHolder.isEmpty()) {
            StoreKitUtils.toggleProgressBar(this, true);
        }

        adapterHolder.hideNoContent();

        issueProvider.loadItems(new ItemListSource.ItemListCallback() {
            @Override
            public void onItems(List<Title> titles, int option, ConnectionError connectionError) {
                // The progress bar is hidden when titles arrived or when the 0x10000 bit of option
                // is clear; with no titles and that bit set it stays visible.
                if (CollectionUtils.isNotEmpty(titles)
                    || (0x10000 & option) == 0) {
                    StoreKitUtils.toggleProgressBar(LibraryListView.this, false);
                }

                final List<Result> res = new ArrayList<>();
                if (CollectionUtils.isNotEmpty(titles)) {
                    int lastIndex = titles.size() - 1;
                    int index = 0;
                    // titles alternate between left and right item layouts
                    for (Title title : titles) {
                        // Even indexes get view type 10 (left layout) and odd ones 11 (right
                        // layout); for three titles the types are 10, 11, 10, and only the third
                        // is flagged as last.
                        if (index % 2 == 0) {
                            res.add(new TemplateItem(title.getId(),
                                    new LibraryTitleItemView.TitleItemModel(title, index == lastIndex), 10));
                        } else {
                            res.add(new TemplateItem(title.getId(),
                                    new LibraryTitleItemView.TitleItemModel(title, index == lastIndex), 11));
                        }
                        index++;
                    }
                } else if (items.isEmpty() || connectionError == null || ConnectionError.isNoError(connectionError)) {
                    res.add(new Result(null, createNoContentItem(connectionError), 4));
                }

                if (!res.isEmpty()) {
                    if (lastReadEnabled) {
                        // With last-read on, the update waits for the reading-history keys, and
                        // any last-read item is inserted at index 0 ahead of the titles.
                        issueProvider.setListener(new ReadingHistory.KeysCallback() {
                            @Override
                            public void onKeys(List<String> keys) {
                                if (keys.size() > 0) {
                                    res.addAll(0, buildLastReadItems(keys));
                                }
                                adapterHolder.updateItems(res);
                            }
                        });
                    } else {
                        adapterHolder.updateItems(res);
                    }
                }
            }
        });
    }

    private void loadLibrary(final String libraryId) {
        if (adapterHolder.isEmpty()) {
            StoreKitUtils.toggleProgressBar(this, true);
        }

        adapterHolder.hideNoContent();
        // Backup items are cleared so the newly loaded library starts from an empty set.
        adapterHolder.getBackupItems().clear();

        issueProvider.loadItem(libraryId, new StoreSource.ItemCallback() {
            @Override
            public void onItem(Title due, ConnectionError connectionError) {

                if (due != null) {
                    cellRatio = StoreKitUtils.getCoverAspectRatio(due.getMetadata());
                    // The page size needs the measured width and height, which is why setLibraryId
                    // and onMeasure only call loadLibrary once the width is non-zero.
                    itemsPerPage = computeRowCount(getMeasuredWidth(), getMeasuredHeight(), cellRatio);

                    refreshLayout.setRefreshing(true);

                    // Both requests pass this view as the callback, so pages arrive in onResult
                    // and the end of paging in onCompleted.
                    if (items.size() > 0) {
                        issueProvider.loadCollection(due.getId(), itemsPerPage, LibraryListView.this);
                    } else {
                        issueProvider.loadIssues(due.getId(), itemsPerPage, LibraryListView.this);
                    }

                } else if (adapterHolder.getItems().isEmpty()) {
                    List<Result> errorList = new ArrayList<>();
                    errorList.add(new Result(null, createNoContentItem(connectionError), 4));

                    adapterHolder.updateItems(errorList);
                }
            }
        });

        // The builder's GridLayoutManager extends LinearLayoutManager, so the cast holds;
        // onLoadMore requests the next page only while scrollLoadEnabled is true.
        scrollListener = new EndlessScrollListener((LinearLayoutManager) adapterHolder.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                if (scrollLoadEnabled) {
                    refreshLayout.setRefreshing(true);
                    issueProvider.loadIssues(libraryId, itemsPerPage, LibraryListView.this);
                }
            }
        };

        // Clearing first keeps repeated loadLibrary calls from stacking several scroll listeners.
        adapterHolder.getRecyclerView().clearOnScrollListeners();
        adapterHolder.getRecyclerView().addOnScrollListener(scrollListener);
        adapterHolder.getRecyclerView().setOnTouchListener(scrollListener);

    }

    @Override
    public void onResult(List<Result> results, int option, final ConnectionError connectionError) {
        // Same progress rule as in loadIssues: hidden when results arrived or the 0x10000 bit of
        // option is clear.
        if (CollectionUtils.isNotEmpty(results)
                || (0x10000 & option) == 0) {
            StoreKitUtils.toggleProgressBar(LibraryListView.this, false);
        }

        final List<Result> res = new ArrayList<>();
        if (results != null && !results.isEmpty()) {
            res.addAll(results);
        }

        // With last-read on, the keys callback posts res again with any last-read item inserted in
        // front; the call below posts res straight away in both cases.
        if (lastReadEnabled) {
            issueProvider.setListener(new ReadingHistory.KeysCallback() {
                @Override
                public void onKeys(List<String> keys) {
                    if (keys.size() > 0) {
                        List<Result> lastReadItems = buildLastReadItems(keys);
                        res.addAll(0, lastReadItems);
                    }
                    postItems(res, connectionError);
                }
            });
        }
        postItems(res, connectionError);

        // Every result pushes back the spinner hide, so it disappears 1000 ms after the latest
        // page.
        scheduleHideRefresh();
    }

    private void postItems(final List<Result> results, final ConnectionError connectionError) {
        // Items and error are applied together on the handler's looper, in the order the posts
        // were made.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapterHolder.updateItems(results);
                adapterHolder.showError(connectionError);
            }
        });
    }

    private void scheduleHideRefresh() {
        // Removing the pending runnable first leaves at most one hide scheduled.
        handler.removeCallbacks(hideRefreshRunnable);
        handler.postDelayed(hideRefreshRunnable, 1000);
    }

    private List<Result> buildLastReadItems(List<String> keys) {
        List<Result> result = new ArrayList<>();
        // In landscape an empty list is returned, so callers add nothing; in portrait there is one
        // type-3 item that holds all keys.
        if (!AppConfig.isLandscape(getContext())) {
            result.add(new TemplateItem(null, keys, 3));
        }
        return result;

    }

    @Override
    public void onCompleted(boolean moreItems) {
        scrollLoadEnabled = moreItems;
        // Listeners are always removed and re-added only when more items exist, so scrolling past
        // the last page requests nothing.
        adapterHolder.getRecyclerView().clearOnScrollListeners();
        adapterHolder.getRecyclerView().setOnTouchListener(null);
        if (moreItems) {
            adapterHolder.getRecyclerView().addOnScrollListener(scrollListener);
            adapterHolder.getRecyclerView().setOnTouchListener(scrollListener);
        }
    }

    private int computeRowCount(int width, int height, float itemRatio) {
        int columns = getResources().getInteger(R.integer.storekit_detailview_category_grid_span);
        // For example, with 2 columns, a height of 1000 and a cell height of 300, round(3.33)
        // gives 3 rows, doubled to 6, so a page holds 12 items.
        int row = Math.round((float) height / StoreKitUtils.computeListCellSize(getContext(), columns, width, itemRatio).y) * 2;
        return columns * row;
    }

    private NoContentModel createNoContentItem(ConnectionError connectionError) {
        NoContentModel noContentModel = new NoContentModel(connectionError);
        noContentModel.setMessage(getResources().getString(R.string.afsmt_empty_purchased_content));
        return noContentModel;
    }

    public void clearItems() {
        // Resets the adapter, the items list and paging, so the next loadLibrary sees an empty
        // list and uses loadIssues.
        adapterHolder.updateItems(new ArrayList<Result>());
        items.clear();
        scrollLoadEnabled = false;
    }

    /**
     * An inner class, so execute writes the enclosing view's lastReadEnabled and starts its loads.
     */
    public class LoadOptions {
        private boolean reloadFlag;
        private boolean libraryIdFlag;
        private boolean lastReadFlag;
        private String libraryIdValue;

        public LoadOptions reload() {
            reloadFlag = true;
            return this;
        }

        public LoadOptions forLibrary(String libraryId) {
            this.libraryIdFlag = true;
            this.libraryIdValue = libraryId;
            return this;
        }

        public LoadOptions withLastRead() {
            lastReadFlag = true;
            return this;
        }

        public void execute() {
            // lastReadEnabled is always overwritten, so leaving out withLastRead turns it off;
            // forLibrary takes precedence over reload, and with neither set only the flag changes.
            lastReadEnabled = lastReadFlag;
            if(libraryIdFlag) {
                setLibraryId(libraryIdValue);
            } else if(reloadFlag) {
                reloadIssues();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Finishes a load that setLibraryId put off because the view had not yet been measured.
        if (needsLoad && getMeasuredWidth() > 0 && this.libraryId != null) {
            needsLoad = false;
            loadLibrary(this.libraryId);
        }
    }
}
