/*
 * Header-plus-list view for one store section: a title, a see-all toggle, progress and no-content
 * states, and a RecyclerView of cells fed by HeaderAdapter. showLoading clears the list and shows
 * progress. bindModel then fills the items, title and see-all flag from a
 * StoreKitGenericListHeaderModel, or passes its error to setNoContent. All instances with the same
 * Context share one RecycledViewPool held in a static map. A single application-wide lifecycle
 * callback, registered by the first instance, clears and drops a pool when its activity is
 * destroyed.
 */
package com.ralvavan.storekit.view.listview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.details.items.CellItem;
import com.ralvavan.storekit.details.items.IssueItem;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.listview.base.BaseListView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewHorizontal;

import es.rba.historianationalgeographic.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreElementListHeaderView extends BaseListView {
    
    /**
     * Static and assigned only once, so later instances skip registration.
     */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Keyed by the view's Context; only entries keyed by an Activity are removed by
     * PoolCleanupCallbacks.
     */
    private static Map<Context, RecyclerView.RecycledViewPool> recycledPools = new HashMap<>();

    protected StoreKitGenericListHeaderModel model;

    public StoreElementListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerLifecycleCallbacks();
    }

    @Override
    public RecyclerView.Adapter createAdapter(List items) {
        return new HeaderAdapter<>(items);
    }

    @Override
    public void updateModel(Object model) {
        this.bindModel((StoreKitGenericListHeaderModel) model);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            headerBuilder.setSeeAllVisible(false);
            Context context = getContext();
            // One pool per Context, sized for up to 12 views each of types 2 and 52, the two
            // values getItemViewType returns.
            if (recycledPools.get(context) == null) {
                RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
                recycledViewPool.setMaxRecycledViews(2, 12);//Common cellview
                recycledViewPool.setMaxRecycledViews(52, 12);//Issue cellview
                recycledPools.put(context, recycledViewPool);
            }
            headerBuilder.getRecyclerView().setRecycledViewPool(recycledPools.get(context));
        }
    }

    public void bindModel(StoreKitGenericListHeaderModel model) {
        this.model = model;

        setProgressBar(false);
        if (ConnectionError.isNoError(model.getError())) {
            // A null item list leaves the items already shown in place.
            if (model.getItems() != null) {
                headerBuilder.getItems().clear();
                headerBuilder.getItems().addAll(model.getItems());
                headerBuilder.getAdapter().notifyDataSetChanged();

                if (headerBuilder.getRecyclerView() instanceof RecyclerViewHorizontal) {
                    (((RecyclerViewHorizontal) headerBuilder.getRecyclerView())).setUniqueId(model.getUniqueId());
                }
            }

            title.setText(model.getTitle() != null ? model.getTitle() : "");

            headerBuilder.setSeeAllVisible(model.isSeeAllVisible());
        }

        // No-content is set on success, or on error when the list is empty; an error arriving
        // while earlier items are still listed keeps them visible.
        if (ConnectionError.isNoError(model.getError()) || headerBuilder.getItems().isEmpty()) {
            setNoContent(model.getError());
        }
    }

    public void showLoading(String title, boolean isSeeAllVisible) {
        // Clears the items and hides no-content, so only the progress bar and title show until the
        // next bindModel.
        setProgressBar(true);
        this.title.setText(title != null ? title : "");
        headerBuilder.setSeeAllVisible(isSeeAllVisible);
        headerBuilder.hideNoContent();
        headerBuilder.getItems().clear();
        headerBuilder.getAdapter().notifyDataSetChanged();
    }

    @Override
    public StoreKitGenericListHeaderModel getModel() {
        return model;
    }

    public View getHeaderView() {
        return headerLayout;
    }

    public void registerLifecycleCallbacks() {
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new PoolCleanupCallbacks();
            ((Application)getContext().getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    private static class PoolCleanupCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivityResumed(Activity activity) { }

        @Override
        public void onActivityPaused(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only a pool created with this activity as its Context is found here; clearing it
            // drops its cached cell views.
            RecyclerView.RecycledViewPool pool = recycledPools.get(activity);
            if (pool != null) {
                pool.clear();
            }
            recycledPools.remove(activity);
        }
    }

    public void setOnSKCellViewClickListener(StoreKitCellView.OnSKCellViewClickListener clickListener) {
        // The listener is read at bind time, so cells already bound keep the previous one until
        // they are rebound.
        if (headerBuilder != null && headerBuilder.getAdapter() instanceof HeaderAdapter) {
            ((HeaderAdapter) headerBuilder.getAdapter()).setClickListener(clickListener);
        }
    }

    /**
     * Holder whose item view is the cell view itself, giving typed access to it.
     */
    public static class CellViewHolder<V extends StoreKitCellView> extends RecyclerView.ViewHolder {
        protected V cellView;

        public V getCellView() {
            return cellView;
        }

        public CellViewHolder(V itemView) {
            super(itemView);
            this.cellView = itemView;
        }
    }

    /**
     * Inner class, so it inflates cells with the enclosing view's context. It keeps the list it is
     * given, not a copy, so changes to that list show after a notify call.
     */
    public class HeaderAdapter<DTO extends CellItem> extends RecyclerView.Adapter {

        protected List<DTO> items;
        protected StoreKitCellView.OnSKCellViewClickListener clickListener;

        public HeaderAdapter(List<DTO> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCellViewHolder(parent, viewType);
        }

        public CellViewHolder createCellViewHolder(ViewGroup parent, int viewType) {
            // Only 52 and 2 are produced by getItemViewType; any other type returns no holder.
            switch (viewType) {
                case 52:
                    IssueCellView issueCellView = (IssueCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_issue, parent, false);
                    return new CellViewHolder(issueCellView);
                case 2:
                    StoreKitCellView cellView = (StoreKitCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_generic, parent, false);
                    return new CellViewHolder(cellView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder someViewHolder, int position) {
            bindCellViewHolder((CellViewHolder) someViewHolder, position);
        }

        public void bindCellViewHolder(CellViewHolder viewHolder, int position) {
            // Set on each bind, so a recycled cell picks up the adapter's current listener.
            viewHolder.getCellView().setOnSKCellViewClickListener(clickListener);
            viewHolder.getCellView().bindCell(items.get(position));
        }

        public void setClickListener(StoreKitCellView.OnSKCellViewClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // IssueItem cells use the issue layout; every other item uses the generic one.
            if (items.get(position) instanceof IssueItem) {
                return 52;
            } else {
                return 2;
            }
        }
    }
}
