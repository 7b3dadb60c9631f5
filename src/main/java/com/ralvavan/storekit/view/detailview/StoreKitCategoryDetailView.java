package com.ralvavan.storekit.view.detailview;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.CellAdapter;
import com.ralvavan.storekit.adapter.StoreKitListAdapter;
import com.ralvavan.storekit.controller.StoreKitPreferences;
import com.ralvavan.storekit.controller.service.StoreLoader;
import com.ralvavan.storekit.data.CatalogItem;
import com.ralvavan.storekit.data.Result;
import com.ralvavan.storekit.filter.ElementFilter;
import com.ralvavan.storekit.details.items.CellItem;
import com.ralvavan.storekit.details.factory.ItemFactory;
import com.ralvavan.storekit.listeners.KioskLoadListener;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.detailview.generic.StoreKitHighlightGenericView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.ListConfig;
import com.ralvavan.storekit.view.generic.ModelObserver;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.listview.StoreElementListView;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Category detail view displaying a category with its header and sub elements.
 * Display error
 */
public class StoreKitCategoryDetailView extends FrameLayout implements KioskLoadListener, ModelObserver, ListConfig<Result> {

    /**
     * The {@link Context}
     */
    protected Context context;

    /**
     * The category {@link String} id
     */
    protected String categoryId;

    /**
     * The current {@link Category}
     */
    protected Category category;

    /**
     * The current {@link Result} holding the category
     */
    protected Result categoryItem;

    /**
     * The {@link ItemFactory} used to create {@link CellItem}
     */
    protected ItemFactory itemFactory;

    /**
     * The category controller
     */
    protected StoreLoader dataSource;

    /**
     * The category list view
     */
    protected StoreKitListBuilder<Result> categoryListView;

    /**
     * The minimum number of sub-{@link CatalogItem} for horizontal list display, read from the preferences.
     */
    protected int minHorizontalCount;

    /**
     * The maximum number of sub-{@link CatalogItem} for horizontal list display, read from the preferences.
     */
    protected int maxHorizontalCount;

    /**
     * The small list height
     */
    private final int smallListHeight;

    /**
     * Constructor of the view initializing all required info.
     *
     * @param context the current {@link Context}
     */
    public StoreKitCategoryDetailView(Context context) {
        this(context, null);
    }

    /**
     * Constructor of the view initializing all required info.
     *
     * @param context the current {@link Context}
     * @param attrs   the provided {@link AttributeSet}
     */
    public StoreKitCategoryDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor of the view initializing all required info.
     *
     * @param context      the current {@link Context}
     * @param attrs        the provided {@link AttributeSet}
     * @param defStyleAttr the default style attribute
     */
    public StoreKitCategoryDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize();
        // Runs after initialize(), so initialize() and any override of it must not read
        // smallListHeight, which is still 0 at that point.
        smallListHeight = getResources().getDimensionPixelSize(R.dimen.storekit_detailview_category_small_list_height);
    }

    /**
     * Initialization of the current view
     */
    protected void initialize() {
        context = getContext();
        categoryListView = StoreKitListBuilder.create(this);
        itemFactory = new ItemFactory(context);

        // Only fills the loader when none is set yet, so an overriding initialize() that assigns
        // its own loader before calling this one keeps it.
        if (dataSource == null) {
            dataSource = StoreKitApplication.getInstance().getStoreKitControllerFactory().getCategoryController();
        }

        // The defaults are 2 and 10 when the preference is absent.
        minHorizontalCount = StoreKitPreferences.getInt(getContext(), "minNumberForHorizontalListViewDisplay", 2);
        maxHorizontalCount = StoreKitPreferences.getInt(getContext(), "maxNumberForHorizontalListViewDisplay", 10);
    }

    /**
     * Loads the given category.
     *
     * @param categoryId the category {@link String} id to load.
     */
    public void loadCategory(String categoryId) {
        // A null or empty id is ignored, and the category shown so far stays on screen.
        if (categoryId == null || TextUtils.isEmpty(categoryId)) {
            return;
        }

        // Clearing category and header lets onCategoryError show an error for the new id and keeps
        // the old header out of the new list.
        this.categoryId = categoryId;
        this.categoryItem = null;
        this.category = null;

        // display progress and request category
        StoreKitUtils.toggleProgressBar(this, true);
        this.categoryListView.hideNoContent();
        requestCategory();
    }

    /**
     * Request category data.
     */
    protected void requestCategory() {
        dataSource.loadStore(categoryId, this);
    }

    @Override
    public View createView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_generic_vertical_list, this, true);
    }

    @Override
    public CellAdapter createAdapter(List<Result> items) {
        return new CellAdapter(items, new CellAdapter.ViewHolderFactory() {
            @Override
            public CellAdapter.CellViewHolder createViewHolder(ViewGroup parent, int viewType) {
                CellAdapter.CellViewHolder holder = null;
                // View types: 0 is the category header, 4 the no-content row, 50, 51 and 53
                // generic cells, 52 issue cells. Any other type gets a null holder, so new types
                // must be added here and in getSpanSize.
                switch (viewType) {
                    case 0:
                        holder = new CellAdapter.CellViewHolder<>(
                                (StoreKitHighlightGenericView) LayoutInflater.from(getContext()).inflate(R.layout.sk_highlight_category, parent, false));
                        break;
                    case 4:
                        holder = new CellAdapter.CellViewHolder<>(
                                (BaseListNoContentItemView) LayoutInflater.from(getContext()).inflate(R.layout.sk_no_content_item, parent, false));
                        break;
                    case 50:
                    case 51:
                    case 53:
                        holder = new CellAdapter.CellViewHolder<>(
                                (StoreKitCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_generic, parent, false));
                        break;
                    case 52:
                        holder = new CellAdapter.CellViewHolder<>(
                                (IssueCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_issue, parent, false));
                        break;
                }
                return holder;
            }
        });
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Rows default to the full width, so the header (0) and the no-content row (4)
                // stretch across the grid. Cells (50 to 53) take one span; with a span count of 3,
                // that gives three cells per row under a full-width header.
                int spanSize = layoutManager.getSpanCount();
                int layoutType = categoryListView.getAdapter().getItemViewType(position);
                switch (layoutType) {
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                        spanSize = 1;
                        break;
                }
                return spanSize;
            }
        });
        return layoutManager;
    }

    @Override
    public void onCategoryError(Category category, ConnectionError connectionError) {
        // Also called on success. The error is shown only while no category has loaded, so a later
        // failure keeps the content already displayed.
        if (ConnectionError.isNoError(connectionError) && category != null) {
            this.category = category;
            // create highlight item for header details
            List<String> headerIds = category.getHeaderImageIds();
            // The header is built only when there are header images. Otherwise categoryItem stays
            // null, as loadCategory left it.
            if (CollectionUtils.isNotEmpty(headerIds)) {
                ElementFilter elementFilter = new ElementFilter(category.getId());
                elementFilter.setPrefix(category.getName());
                elementFilter.setSuffix(category.getDescription());
                elementFilter.setIncludes(headerIds);
                HashMap<String, Object> metadatas = category.getMetadatas();
                if (metadatas != null) {
                    // The header height from the metadata is in dp and is passed as a pixel limit.
                    elementFilter.setLimit(DensityUtils.dpToPx(StoreKitUtils.getHeaderHeight(context, metadatas)));
                }

                // Layout type 0 selects the highlight header holder in createAdapter.
                categoryItem = new Result<>(elementFilter.getName(), elementFilter, 0);
            }

            // The context must be an AppCompatActivity, or the cast throws ClassCastException.
            ActionBar ab = ((AppCompatActivity) getContext()).getSupportActionBar();
            if (ab != null) {
                ab.setTitle(category.getName());
            }
            // Shows the header alone with an empty list until the sub elements arrive through the
            // load callbacks.
            CellListUpdater.update(categoryListView, new ArrayList<Result>(), categoryItem);
        } else if (this.category == null) {
            StoreKitUtils.toggleProgressBar(this, false);
            this.categoryListView.showError(connectionError);
        }
    }

    /**
     * Builds the {@link CellItem} for the given {@link IssueKiosk} with the given category
     *
     * @param issues          the {@link List} of {@link IssueKiosk} to add
     * @param queryCategory   the father {@link Category} of the provided {@link IssueKiosk} list
     * @param connectionError the {@link ConnectionError} defining if any error occurred for the data loading.
     */
    @Override
    public void onIssuesLoaded(List<IssueKiosk> issues, Category queryCategory, ConnectionError connectionError) {
        // build items
        buildItemsAsync(issues, queryCategory, connectionError);
    }

    /**
     * Builds the {@link CellItem} for the given {@link Title}
     *
     * @param sections        the {@link List} of {@link Title} to add
     * @param queryCategory   the father {@link Category} of the provided {@link Title} list
     * @param connectionError the {@link ConnectionError} defining if any error occurred for the data loading.
     */
    @Override
    public void onSectionsLoaded(List<Title> sections, Category queryCategory, ConnectionError connectionError) {
        // build items
        buildItemsAsync(sections, queryCategory, connectionError);
    }

    /**
     * Builds the {@link CellItem} from the given {@link Category}
     *
     * @param categories      the {@link List} of {@link Category} to add
     * @param queryCategory   the father {@link Category} of the provided {@link Category} list
     * @param connectionError the {@link ConnectionError} defining if any error occurred for the data loading.
     */
    @Override
    public void onCategoriesLoaded(List<Category> categories, Category queryCategory, ConnectionError connectionError) {
        // build items
        buildItemsAsync(categories, queryCategory, connectionError);
    }

    private void buildItemsAsync(final List<?> items, final Category category, final ConnectionError error) {
        new AsyncTask<Void, Void, Pair<List<CatalogItem>, List<Result>>>() {

            @Override
            protected Pair<List<CatalogItem>, List<Result>> doInBackground(Void... voids) {
                List<Result> results = new ArrayList<>();
                List<CatalogItem> elements = new ArrayList<>();

                // The aspect ratio is set on the shared factory before any item is built, so every
                // cell in this batch uses the category's cover ratio.
                if (category != null) {
                    // set issue aspect ratio
                    itemFactory.setScale(StoreKitUtils.getCoverAspectRatio(category.getMetadatas()));
                }
                int size = 0;
                if (items != null) {
                    size = items.size();
                    for (Object object : items) {
                        CellItem item = itemFactory.create(object);
                        results.add(new Result<>(item.getIdentifier(), item, item.getLayoutType()));
                        // CatalogItems are collected only for Title objects and only when there
                        // are fewer than 5 items. For 3 titles this gives 3 rows and the simple
                        // list; for 3 categories or 6 titles it gives none, and the grid is kept.
                        if (size < 5) {
                            if (object instanceof Title) {
                                elements.add(new CatalogItem((Title) object, smallListHeight));
                            }
                        }
                    }
                }
                return new Pair<>(elements, results);
            }

            @Override
            protected void onPostExecute(Pair<List<CatalogItem>, List<Result>> items) {
                // Runs on the UI thread, so the view and layout can be changed here.
                StoreKitUtils.toggleProgressBar(StoreKitCategoryDetailView.this, false);
                // The layout and adapter are settled before the new results are pushed into the
                // list.
                applyResults(items, error);
                CellListUpdater.updateWithError(categoryListView, items.second, categoryItem, error);
            }
        }.execute();
    }

    private void applyResults(Pair<List<CatalogItem>, List<Result>> items, ConnectionError error) {
        //small count, swap layout
        RecyclerView.Adapter adapter = null;
        RecyclerView.LayoutManager layoutManager = null;

        if (ConnectionError.isNoError(error)) {
            // Switches to the simple vertical list only from the grid, and only when there are
            // short Title rows to show.
            if (items.second.size() < 5 && !items.first.isEmpty()) {
                if (categoryListView.getLayoutManager() instanceof GridLayoutManager) {
                    adapter = createSimpleAdapter(items.first);
                    layoutManager = new LinearLayoutManager(getContext());
                }
            } else {
                // GridLayoutManager extends LinearLayoutManager, so this check also holds while
                // the grid is in place. The grid adapter and layout are then rebuilt on every load
                // that is not a short title list.
                if (categoryListView.getLayoutManager() instanceof LinearLayoutManager) {
                    // Built from the items currently held by the list, before this load's results
                    // are applied.
                    adapter = createAdapter(categoryListView.getItems());
                    layoutManager = createLayoutManager();
                }
            }

            // When neither branch picked a new pair, the current adapter and layout stay, and no
            // change is made on error.
            if (adapter != null && layoutManager != null) {
                categoryListView.getRecyclerView().setAdapter(adapter);
                categoryListView.getRecyclerView().setLayoutManager(layoutManager);
            }
        }
    }

    private RecyclerView.Adapter createSimpleAdapter(final List<CatalogItem> elements) {
        return new StoreKitListAdapter(elements, new CellAdapter.ViewHolderFactory() {
            @Override
            public CellAdapter.CellViewHolder createViewHolder(ViewGroup parent, int viewType) {
                // Every view type gets the same element list row.
                return new CellAdapter.CellViewHolder<>(new StoreElementListView(getContext()));
            }
        });
    }

    @Override
    public void updateModel(Object model) {
        // The model must be a String id; any other type throws ClassCastException.
        loadCategory(((String) model));
    }
}
