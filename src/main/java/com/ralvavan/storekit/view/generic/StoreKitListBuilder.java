/*
 * Assembles a RecyclerView list from a ListConfig and keeps its data and empty-state view in step.
 * create builds an instance and runs init, which takes the root view, layout manager and adapter
 * from the config and hands the adapter the builder's own items list. updateItems diffs new data
 * into that same list through ListDiffer, and dataObserver relays each reported change to the
 * adapter. The empty-state methods find their view by a class-name tag under the root view, so
 * they share it without holding a field.
 */
package com.ralvavan.storekit.view.generic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.resources.R;
import com.ralvavan.storekit.view.recyclerview.ListDiffer;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p/>
 * This class is meant to be used in order to display any kind of list inside a view, it's quite versatile and can create
 * horizontal or vertical lists.
 */
public class StoreKitListBuilder<DataSet> {

    protected View rootView;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    protected List<DataSet> items;
    protected List<DataSet> backupItems;

    protected RecyclerView.Adapter adapter;

    /**
     * Build a whole new builder
     */
    public static <DS> StoreKitListBuilder<DS> create(ListConfig<DS> listConfig) {
        StoreKitListBuilder<DS> builder = new StoreKitListBuilder<>();
        builder.init(listConfig);
        return builder;
    }

    protected void init(ListConfig<DataSet> listConfig) {
        rootView = listConfig.createView();
        // The view from createView must contain R.id.recycler_view; otherwise recyclerView is null
        // and the next line throws.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // Created before createAdapter below so the adapter receives this exact list instance, the
        // one updateItems later passes to ListDiffer.
        items = new CopyOnWriteArrayList<>();
        backupItems = new CopyOnWriteArrayList<>();

        layoutManager = listConfig.createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        adapter = listConfig.createAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    public static abstract class VerticalListProvider<DataSet> implements ListConfig<DataSet> {
        private ViewGroup parent;

        public VerticalListProvider(ViewGroup parent) {
            this.parent = parent;
        }

        @Override
        public View createView() {
            // With attachToRoot true, inflate returns parent itself, so the builder's rootView is
            // the parent and its lookups search the whole parent hierarchy.
            return LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_generic_vertical_list, parent, true);
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(parent.getContext(), LinearLayoutManager.VERTICAL, false);
        }
    }

    public static abstract class HorizontalListProvider<DataSet> implements ListConfig<DataSet>, RecyclerViewVertical.TouchBlocker {
        private ViewGroup parent;

        public HorizontalListProvider(ViewGroup parent) {
            this.parent = parent;
        }

        @Override
        public View createView() {
            return LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_generic_horizontal_list, parent, true);
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false);
        }

        @Override
        public boolean blocksTouch() {
            return true;
        }
    }

    /**
     * Update current items list with the given items, notifying the adapter of the changes
     */
    public void updateItems(List<DataSet> items) {
        // The range 0 to the current size spans the whole existing list; dataObserver is passed so
        // the diff's changes reach the adapter.
        ListDiffer.applyDiff(dataObserver, this.items, items, 0, this.items.size());
    }

    /**
     * Show an error message in list view
     */
    @Nullable
    public View showError(@NonNull ConnectionError connectionError) {
        return showNoContent(new NoContentModel(connectionError));
    }

    /**
     * Show a message in list view according to provided information
     */
    @Nullable
    public View showNoContent(@NonNull NoContentModel model) {
        // The tag is the class simple name, so this method creates at most one empty-state view
        // per root and later calls reuse it.
        View noContentView = rootView.findViewWithTag(BaseListNoContentItemView.class.getSimpleName());

        // The view is created and bound only while the list is empty. A non-empty list with no
        // existing view returns null and changes nothing.
        if (isEmpty()) {
            if (noContentView == null) {
                // rootView must be a ViewGroup, and the layout's root must be a
                // BaseListNoContentItemView for the cast below.
                noContentView = LayoutInflater.from(rootView.getContext())
                        .inflate(R.layout.sk_no_content_centered, (ViewGroup) rootView, false);
                noContentView.setTag(BaseListNoContentItemView.class.getSimpleName());
                ((ViewGroup) rootView).addView(noContentView);
            }

            BaseListNoContentItemView noContentItemView = (BaseListNoContentItemView) noContentView;
            noContentItemView.bind(model);
        }

        // Example: after data arrives, a later call finds the existing view, hides it and shows
        // the recycler view again; while still empty the reverse holds.
        if (noContentView != null) {
            noContentView.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
            getRecyclerView().setVisibility(!isEmpty() ? View.VISIBLE : View.GONE);
        }

        return noContentView;
    }

    /**
     * Check if a message is displayed instead of list view
     */
    public boolean isNoContentShown() {
        View noContentView = rootView.findViewWithTag(BaseListNoContentItemView.class.getSimpleName());

        // Counts only when the view exists and is VISIBLE; GONE or never created both give false.
        return noContentView != null && noContentView.getVisibility() == View.VISIBLE;
    }

    /**
     * Hide any error message displayed
     */
    public void hideNoContent() {
        View noContentView = rootView.findViewWithTag(BaseListNoContentItemView.class.getSimpleName());
        if (noContentView != null) {
            noContentView.setVisibility(View.GONE);
        }

        // Runs even when no empty-state view exists, so the list is made visible in either case.
        getRecyclerView().setVisibility(View.VISIBLE);
    }

    /**
     * @return true if no items are contained in data set
     */
    public boolean isEmpty() {
        // Null-safe: a builder whose items were never set reads as empty.
        return items == null || items.isEmpty();
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public List<DataSet> getBackupItems() {
        return backupItems;
    }

    public List<DataSet> getItems() {
        return items;
    }

    /**
     * The field initializer runs at construction, before init assigns adapter. adapter is read
     * only when a callback fires, so it must be set by then.
     */
    protected RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // A single-item change uses notifyItemChanged; larger counts use the range form. The
            // insert and remove callbacks below follow the same rule.
            if (itemCount == 1) {
                adapter.notifyItemChanged(positionStart);
            } else {
                adapter.notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (itemCount == 1) {
                adapter.notifyItemInserted(positionStart);
            } else {
                adapter.notifyItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (itemCount == 1) {
                adapter.notifyItemRemoved(positionStart);
            } else {
                adapter.notifyItemRangeRemoved(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Only a one-item move has a matching adapter call; moves of other counts are not
            // relayed.
            if (itemCount == 1) {
                adapter.notifyItemMoved(fromPosition, toPosition);
            }
        }
    };
}
