/*
 * Shows one issue as a highlighted header above a grid of issue cells, and falls back to an error
 * or no-content row when loading fails. loadIssue stores the id, clears the previous selection and
 * asks the issue controller for the issue's status, which comes back through onIssueLoaded. On
 * success that callback loads the issue's title collection, and in its progress callback it builds
 * the highlight item, keeps it in selectedItem and shows it alone while product details are
 * requested. onIssuesListLoaded builds the cell results on a background thread, puts selectedItem
 * first and replaces the list on the main thread. selectedItem and listView are shared by all
 * these callbacks and by showError.
 */
package com.ralvavan.storekit.view.detailview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.CellAdapter;
import com.ralvavan.storekit.controller.service.ProductListener;
import com.ralvavan.storekit.data.Result;
import com.ralvavan.storekit.details.items.IssueItem;
import com.ralvavan.storekit.details.factory.ItemFactory;
import com.ralvavan.storekit.listeners.IssueLoadListener;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.ModelObserver;
import com.ralvavan.storekit.view.generic.NoContentModel;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Issue detail view displaying the selected issue followed by a list of issues.
 * Display error
 */
public class StoreKitIssueDetailView extends FrameLayout implements IssueLoadListener, ModelObserver {
    /**
     * The current selected {@link Result}
     */
    protected Result selectedItem;

    /**
     * The issue {@link ProductListener}
     */
    protected ProductListener issueController;

    /**
     * The issue list view
     */
    protected StoreKitListBuilder<Result> listView;

    /**
     * The items displayed in the current {@link StoreKitIssueDetailView}
     */
    protected List<Result> items;

    /**
     * The {@link ItemFactory} used to create {@link IssueItem}
     */
    protected ItemFactory itemFactory;

    /**
     * The current loaded {@link IssueKiosk#getId()}
     */
    protected String issueId;

    /**
     * Constructor of the view initializing all required info.
     *
     * @param context the current root {@link Context}
     */
    public StoreKitIssueDetailView(Context context) {
        this(context, null);
    }

    /**
     * Constructor of the view initializing all required info.
     *
     * @param context the current root {@link Context}
     * @param attrs   the provided {@link AttributeSet}
     */
    public StoreKitIssueDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor of the view initializing all required info.
     *
     * @param context      the current root {@link Context}
     * @param attrs        the provided {@link AttributeSet}
     * @param defStyleAttr the default style attribute
     */
    public StoreKitIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize();
    }

    /**
     * Constructor of the view initializing all required info.
     *
     * @param context      the current root {@link Context}
     * @param attrs        the provided {@link AttributeSet}
     * @param defStyleAttr the default style attribute
     * @param defStyleRes  the default style resource
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StoreKitIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The four-argument FrameLayout constructor exists only from API 21, so this constructor
        // must not be called on older devices.
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize();
    }

    /**
     * Initialize the {@link StoreKitIssueDetailView}
     */
    protected void initialize() {
        // Init layout overview
        listView = StoreKitListBuilder.create(new StoreKitListBuilder.VerticalListProvider<Result>(this) {
            // The layout manager and the view holders are delegated to overridable methods of this
            // class, so subclasses can change the grid or the cell views without rebuilding the
            // list builder.
            @Override
            public RecyclerView.LayoutManager createLayoutManager() {
                return StoreKitIssueDetailView.this.getLayoutManager();
            }

            @Override
            public RecyclerView.Adapter createAdapter(final List<Result> items) {
                return new CellAdapter(items, new CellAdapter.ViewHolderFactory() {
                    @Override
                    public CellAdapter.CellViewHolder createViewHolder(ViewGroup parent, int viewType) {
                        return StoreKitIssueDetailView.this.createViewHolder(parent, viewType);
                    }
                });
            }
        });
        // Keeps the list returned by the builder's getBackupItems; showError later rebuilds that
        // backup list directly.
        this.items = listView.getBackupItems();

        // Both run after listView is built; each only sets up its own field and does not touch the
        // list.
        initItemFactory();
        initController();
    }

    @NonNull
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Uses the same span resource as the category detail view, so both grids have the same
        // number of columns.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = layoutManager.getSpanCount();
                // Only issue cells (type 52) take one column; the highlight (0) and the no-content
                // row (4) fill the whole row. With a span of 3 that gives a full-width header
                // followed by rows of three issues.
                return (52 == (listView.getAdapter().getItemViewType(position))) ? 1 : spanSize;
            }
        });
        return layoutManager;
    }

    protected CellAdapter.CellViewHolder createViewHolder(ViewGroup parent, int viewType) {
        CellAdapter.CellViewHolder holder = null;
        // Any view type other than 0, 4 or 52 returns a null holder, so every Result added to this
        // list must carry one of these layout types.
        switch (viewType) {
            case 0:
                holder = new CellAdapter.CellViewHolder<>(createHighlightView(parent));
                break;
            case 4:
                holder = new CellAdapter.CellViewHolder<>(createNoContentView(parent));
                break;
            case 52:
                holder = new CellAdapter.CellViewHolder<>(createCellView(parent));
                break;
        }
        return holder;
    }

    /**
     * Initialize the {@link ItemFactory}
     */
    protected void initItemFactory() {
        itemFactory = new ItemFactory(getContext());
    }

    /**
     * Initialize the {@link ProductListener}
     */
    protected void initController() {
        // A controller that is already assigned is kept; otherwise the category view's factory
        // supplies the shared issue controller.
        if (issueController == null) {
            issueController = StoreKitApplication.getInstance().getStoreKitControllerFactory().getIssueController();
        }
    }

    protected StoreKitHighlightIssueView createHighlightView(ViewGroup parent) {
        return (StoreKitHighlightIssueView) LayoutInflater.from(getContext()).inflate(R.layout.sk_highlight_issue, parent, false);
    }

    protected IssueCellView createCellView(ViewGroup parent) {
        return (IssueCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_issue, parent, false);
    }

    protected BaseListNoContentItemView createNoContentView(ViewGroup parent) {
        return (BaseListNoContentItemView) LayoutInflater.from(getContext()).inflate(R.layout.sk_no_content_item, parent, false);
    }

    /**
     * Loads the given issue.
     *
     * @param issueId the issue {@link String} id to load.
     */
    public void loadIssue(String issueId) {
        // A null or empty id returns at once and leaves the current content and progress state as
        // they are.
        if (issueId == null || TextUtils.isEmpty(issueId)) {
            return;
        }

        this.issueId = issueId;
        // Cleared so that a highlight from a previously loaded issue is not put at the top of the
        // new issue's list.
        this.selectedItem = null;
        // display progress and request issues
        StoreKitUtils.toggleProgressBar(this, true);
        this.listView.hideNoContent();
        // The result arrives through onIssueLoaded with this view as listener.
        issueController.loadStatus(this.issueId, this);
    }

    @Override
    public void onIssueLoaded(final IssueKiosk issue, ConnectionError connectionError) {
        // Success needs both no connection error and a non-null issue; anything else goes to the
        // error branch.
        if (ConnectionError.isNoError(connectionError) && issue != null) {
            listView.hideNoContent();
            // The collection is requested by the issue's title bundle id; the progress callback
            // below does the actual header work.
            issueController.loadCollection(issue.getTitleBundleId(),
                    new ProductListener.ProgressCallback() {
                        @Override
                        public void onProgress(Title title, int i) {
                            final List<Result> items = new ArrayList<>();
                            HashMap<String, Object> metadatas = new HashMap<>();

                            if (title != null) {
                                // With no title the metadata stays an empty map, so the cover
                                // aspect ratio is computed from empty metadata.
                                metadatas = title.getMetadata();
                            }

                            // A separate factory is built here with the title's aspect ratio; the
                            // shared itemFactory is left unchanged for the issue list.
                            final ItemFactory factory = new ItemFactory(getContext(), StoreKitUtils.getCoverAspectRatio(metadatas));
                            IssueItem issueItem = factory.createIssueItem(issue);
                            // detailed view
                            issueItem.setSortOrder(-2);
                            // These values are set on the item itself, while the wrapping Result
                            // below uses layout type 0, which createViewHolder maps to the
                            // highlight view.
                            issueItem.setViewType(-1);

                            // edit title
                            ((AppCompatActivity) getContext()).setTitle(issue.getName());

                            // Stored so onIssuesListLoaded and showError can keep the header in
                            // front of later content.
                            selectedItem = new Result<>(issue.getId(), issueItem, 0);
                            items.add(selectedItem);

                            // load product
                            issueController.loadProductDetails(issue, StoreKitIssueDetailView.this);

                            // display highlight
                            StoreKitUtils.toggleProgressBar(StoreKitIssueDetailView.this, true);
                            // The list now holds only the header, and the progress bar stays on
                            // until the issue list or an error arrives.
                            listView.updateItems(items);
                        }
                    });
        } else {
            StoreKitUtils.toggleProgressBar(StoreKitIssueDetailView.this, false);
            // The error is shown only when nothing is displayed, so content already on screen
            // stays visible.
            if (listView.getItems().isEmpty()) {
                showError(connectionError);
            }
        }
    }

    @Override
    public void onIssuesListLoaded(final List<IssueKiosk> issues, final ConnectionError connectionError) {
        // Items are built in doInBackground and applied in onPostExecute on the main thread; the
        // thread reads selectedItem at the time it runs.
        new AsyncTask<Void, Void, List<Result>>() {

            @Override
            protected List<Result> doInBackground(Void... voids) {
                List<Result> results = new ArrayList<>();
                // A null or empty issue list gives an empty result, and without a connection error
                // that empty list replaces everything shown, header included.
                if (issues != null && !issues.isEmpty()) {
                    if (selectedItem != null) {
                        results.add(selectedItem);
                    }
                    IssueItem item;
                    for (Issue issue : issues) {
                        // Plain Issue objects are wrapped in an IssueKiosk, because the factory
                        // builds items only from IssueKiosk.
                        item = itemFactory.createIssueItem(issue instanceof IssueKiosk ? ((IssueKiosk) issue) : new IssueKiosk(issue));
                        // Each Result takes its layout type from the item, so it must be 52 for
                        // the cell to fit one column and get an IssueCellView.
                        results.add(new Result<>(item.getIdentifier(), item, item.getLayoutType()));
                    }
                }

                return results;
            }

            @Override
            protected void onPostExecute(List<Result> items) {
                StoreKitUtils.toggleProgressBar(StoreKitIssueDetailView.this, false);
                // On error the built items are dropped, even when some issues were returned.
                if (ConnectionError.isNoError(connectionError)) {
                    listView.updateItems(items);
                } else if (listView.getItems().isEmpty()) {
                    showError(connectionError);
                }
            }
        }.execute();
    }

    @Override
    public void updateModel(Object model) {
        loadIssue((String) model);
    }

    private void showError(ConnectionError connectionError) {
        StoreKitUtils.toggleProgressBar(StoreKitIssueDetailView.this, false);
        // When a header exists, the backup list becomes header plus a no-content row of type 4
        // that carries the error, so the issue stays visible. For example, a failed list load
        // after a successful header gives two rows.
        if (selectedItem != null) {
            listView.getBackupItems().clear();
            listView.getBackupItems().add(selectedItem);
            listView.getBackupItems().add(new Result<>(null, new NoContentModel(connectionError), 4));
            listView.updateItems(listView.getBackupItems());
        } else {
            // Without a header the whole list shows the error.
            listView.showError(connectionError);
        }
    }
}
