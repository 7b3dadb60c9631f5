/*
 * Shows one title's detail screen as a grid: an optional highlight header built from the title's
 * header images, followed by one cell per issue. loadTitle asks the ItemLoader for the title.
 * onSectionLoaded builds the header, sets the action bar title and shows the header alone.
 * onSectionIssuesLoaded turns the issues into cells off the main thread, then CellListUpdater
 * merges them with the header or shows an error. createView, createLayoutManager and createAdapter
 * implement ListConfig for the StoreKitListBuilder made in init. View types 0, 4 and 52 link the
 * cells built here to the view holders and span sizes defined below.
 */
package com.ralvavan.storekit.view.detailview;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.CellAdapter;
import com.ralvavan.storekit.controller.service.ItemLoader;
import com.ralvavan.storekit.data.Result;
import com.ralvavan.storekit.filter.ElementFilter;
import com.ralvavan.storekit.details.items.IssueItem;
import com.ralvavan.storekit.details.factory.ItemFactory;
import com.ralvavan.storekit.listeners.SectionLoadListener;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.detailview.generic.StoreKitHighlightGenericView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.ListConfig;
import com.ralvavan.storekit.view.generic.ModelObserver;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class StoreKitTitleDetailView extends FrameLayout implements ListConfig<Result>, ModelObserver {

    protected Context context;
    
    /**
     * init fills this from the application's controller factory when nothing has set it yet.
     */
    protected ItemLoader storeController;
    
    protected ItemFactory cellFactory;
    
    protected String currentId;
    
    /**
     * This is null from the start of each load until a title arrives successfully. Once it is set,
     * a later failed onSectionLoaded leaves the shown content in place.
     */
    protected Title titleModel;
    
    /**
     * The header is rebuilt on each load and stays null when the title has no header images.
     */
    protected Result headerCell;
    
    protected StoreKitListBuilder<Result> itemList;

    public StoreKitTitleDetailView(Context context) {
        this(context, null);
    }

    public StoreKitTitleDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreKitTitleDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        init();
    }

    protected void init() {
        this.context = getContext();
        this.itemList = StoreKitListBuilder.create(this);
        this.cellFactory = new ItemFactory(getContext());
        if (this.storeController == null)
            this.storeController = StoreKitApplication.getInstance().getStoreKitControllerFactory().getItemLoader();
    }

    public void loadTitle(String id) {
        // Null or empty ids are ignored, and whatever is shown stays.
        if (id == null || TextUtils.isEmpty(id))
            return;

        this.currentId = id;
        // Both are reset before the request, so a failure in this load shows an error instead of
        // the previous title.
        this.headerCell = null;
        this.titleModel = null;

        // On the error path of onSectionLoaded the bar is hidden there. On success it stays
        // visible until the issue cells have been bound.
        StoreKitUtils.toggleProgressBar(this, true);
        this.itemList.hideNoContent();
        this.storeController.loadItem(currentId, new SectionLoadListener() {

            @Override
            public void onSectionLoaded(Title title, ConnectionError error) {
                // A title counts as loaded only when there is no error and the title is non-null;
                // any other result shows an error only if no title has loaded yet.
                if (ConnectionError.isNoError(error) && title != null) {
                    StoreKitTitleDetailView.this.titleModel = title;

                    List<String> headerImages = StoreKitTitleDetailView.this.titleModel.getHeaderImages();
                    if (CollectionUtils.isNotEmpty(headerImages)) {
                        ElementFilter element = new ElementFilter(title.getId());
                        element.setPrefix(title.getName());
                        element.setSuffix(title.getDescription());
                        element.setIncludes(headerImages);
                        HashMap<String, Object> metadata = title.getMetadata();
                        if (metadata != null) {
                            int height = StoreKitUtils.getHeaderHeight(StoreKitTitleDetailView.this.context, metadata);
                            // The metadata height is treated as dp and converted to pixels for the
                            // filter's limit.
                            element.setLimit(DensityUtils.dpToPx(height));
                        }

                        // view type 0: highlight header
                        StoreKitTitleDetailView.this.headerCell = new Result(element.getName(), element, 0);
                    }

                    // The view's context must be an AppCompatActivity, otherwise this cast throws.
                    AppCompatActivity activity = (AppCompatActivity) StoreKitTitleDetailView.this.getContext();
                    ActionBar actionBar = activity.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(title.getName());
                    }

                    // Shows the header alone while issues are still loading. With no header the
                    // list is emptied and the no-content state is hidden.
                    CellListUpdater.update(itemList, new ArrayList<Result>(), headerCell);
                } else if (StoreKitTitleDetailView.this.titleModel == null) {
                    StoreKitUtils.toggleProgressBar(StoreKitTitleDetailView.this, false);
                    itemList.showError(error);
                }
            }

            @Override
            public void onSectionIssuesLoaded(final List<IssueKiosk> issues, final Title title, final ConnectionError error) {
                // The cells are built on a background thread, and onPostExecute then touches the
                // list on the main thread.
                new AsyncTask<Void, Void, List<Result>>() {
                    @Override
                    protected List<Result> doInBackground(Void... params) {
                        List<Result> results = new ArrayList<Result>();
                        if (title != null) {
                            // The factory's scale comes from the title's cover aspect ratio and is
                            // set before any issue item is created.
                            float coverAspectRatio = StoreKitUtils.getCoverAspectRatio(title.getMetadata());
                            cellFactory.setScale(coverAspectRatio);
                        }

                        if (issues != null) {
                            IssueItem cellItem;
                            for (Issue issue : issues) {

                                cellItem = cellFactory.createIssueItem(issue instanceof IssueKiosk ? (IssueKiosk) issue : new IssueKiosk(issue));
                                // The item's layout type becomes the Result's view type, which the
                                // adapter and the span lookup both switch on.
                                results.add(new Result(cellItem.getIdentifier(), cellItem, cellItem.getLayoutType()));
                            }
                        }

                        return results;
                    }

                    @Override
                    protected void onPostExecute(List<Result> items) {
                        bindItems(items);
                    }

                    protected void bindItems(List<Result> items) {
                        StoreKitUtils.toggleProgressBar(StoreKitTitleDetailView.this, false);
                        // headerCell is read when the task finishes. With no issues and no error,
                        // this shows a no-content cell under the header, or calls showError when
                        // there is no header.
                        CellListUpdater.updateWithError(itemList, items, headerCell, error);
                    }
                }.execute();
            }
        });
    }


    @Override
    public View createView() {
        // With attachToRoot set to true, inflate returns this view, not the inflated child.
        return LayoutInflater.from(getContext()).inflate(R.layout.view_generic_vertical_list, this, true);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // The column count comes from the storekit_detailview_category_grid_span resource.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int gridSize = layoutManager.getSpanCount();
                // The adapter must already exist when layout asks for span sizes. With 3 columns,
                // the header fills a row and issues sit three to a row.
                int viewType = itemList.getAdapter().getItemViewType(position);

                // issue cells (view type 52) take one column, everything else the full row
                return 52 == viewType ? 1 : gridSize;
            }
        });
        return layoutManager;
    }

    @Override
    public CellAdapter createAdapter(List<Result> items) {
        return new CellAdapter(items, new CellAdapter.ViewHolderFactory() {
            @Override
            public CellAdapter.CellViewHolder createViewHolder(ViewGroup parent, int viewType) {
                // Only view types 0, 52 and 4 get a holder; any other type returns null.
                CellAdapter.CellViewHolder holder = null;
                switch (viewType) {
                    case 0:
                        holder = new CellAdapter.CellViewHolder<>((StoreKitHighlightGenericView) LayoutInflater.from(getContext()).inflate(R.layout.sk_highlight_title, parent, false));
                        break;
                    case 52:
                        holder = new CellAdapter.CellViewHolder<>((IssueCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_issue, parent, false));
                        break;
                    case 4:
                        holder = new CellAdapter.CellViewHolder<>((BaseListNoContentItemView) LayoutInflater.from(getContext()).inflate(R.layout.sk_no_content_item, parent, false));
                        break;
                    default:
                        break;
                }
                return holder;
            }

        });
    }

    @Override
    public void updateModel(Object model) {
        // The model must be a title id string; anything else fails this cast.
        loadTitle((String) model);
    }

}
