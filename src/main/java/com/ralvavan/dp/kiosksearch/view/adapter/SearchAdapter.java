/*
 * Shows a RecyclerView list of SearchItem rows. All view-type, holder-creation and binding work is
 * passed to one AdapterDelegatesManager, which each subclass fills through registerDelegates.
 * setItems swaps in a new list and uses DiffUtil so that only the changed rows are redrawn.
 */
package com.ralvavan.dp.kiosksearch.view.adapter;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralvavan.dp.kiosksearch.view.delegate.AdapterDelegatesManager;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchAdapter extends RecyclerView.Adapter {

    private List<SearchItem> items = new ArrayList<>();
    private AdapterDelegatesManager<SearchItem> delegates = new AdapterDelegatesManager<>();

    public SearchAdapter() {
        // This runs inside the base constructor, so a subclass's own field initialisers have not
        // run yet when it registers its delegates.
        registerDelegates(delegates);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegates.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegates.bindViewHolder(items, holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is chosen from the same items list that onBindViewHolder later reads, so
        // both calls see the same row at a given position.
        return delegates.getItemViewType(items, position);
    }

    public void setItems(List<SearchItem> newItems) {
        // Items are matched by id; contents are compared with equals
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return items.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // getId is called on both items, so an item with a null id in the old list throws
                // here.
                return items.get(oldItemPosition).getId().equals(newItems.get(newItemPosition).getId());
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return items.get(oldItemPosition).equals(newItems.get(newItemPosition));
            }
        });
        // The diff above has to be computed while the old contents are still present. The caller's
        // elements are then copied into the adapter's own list, so later changes to the caller's
        // list do not affect the adapter.
        items.clear();
        items.addAll(newItems);
        // Notifications are sent only after the swap, because RecyclerView reads getItemCount and
        // the new rows while handling them.
        diffResult.dispatchUpdatesTo(this);
    }

    protected abstract void registerDelegates(AdapterDelegatesManager<SearchItem> delegates);
}
