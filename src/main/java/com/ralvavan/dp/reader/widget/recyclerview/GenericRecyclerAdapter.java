/*
 * Adapter over a SortedList of RecyclerItem values. Each item supplies its view type, a supplied
 * ViewHolderFactory builds holders per type, and binding applies the item's theme and then its
 * data to the holder's RecyclerItemView. The add and remove methods change the SortedList
 * directly, so ordering and any change notices come from the callback the list was built with.
 */
package com.ralvavan.dp.reader.widget.recyclerview;

import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class GenericRecyclerAdapter<T extends RecyclerItem> extends RecyclerView.Adapter {

    public SortedList<T> items;
    protected ViewHolderFactory viewHolderFactory;

    public GenericRecyclerAdapter(SortedList<T> items, ViewHolderFactory factory) {
        this.items = items;
        this.viewHolderFactory = factory;
    }


    /**
     * The theme goes on before the data, and the item's theme may be null.
     */
    public void bindItem(GenericViewHolder holder, int position) {
        holder.getView().applyTheme(items.get(position).getTheme());
        holder.getView().bindData(items.get(position).getData());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewHolderFactory.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because the factory interface returns GenericViewHolder.
        bindItem((GenericViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Add a collection of items into the list
     */
    public void addItems(List<T> list) {
        items.addAll(list);
    }


    /**
     * Remove a collection of items from the list
     */
    public void removeItems(List<T> list) {

        // Batch the removals into a single update
        items.beginBatchedUpdates();
        try {
            // Removal matches through the list's callback, not by identity alone.
            for (T item : list)
                items.remove(item);
        }
        finally {
            // Ending the batch in finally takes the list out of batch mode even if a removal
            // throws.
            items.endBatchedUpdates();
        }
    }


    public void addItem(T item) {
        items.add(item);
    }


    public void removeItem(T item) {
        items.remove(item);
    }


    /**
     * pos is an index into the sorted order, not insertion order.
     */
    public void removeItemAt(int pos) {
        items.removeItemAt(pos);
    }


    /**
     * Same as addItem: the SortedList places the item by its ordering, not at the end.
     */
    public void appendItem(T item) {
        items.add(item);
    }


    /**
     * Keeps the typed row view so bindItem can reach it without casting itemView.
     */
    public static class GenericViewHolder<V extends RecyclerItemView> extends RecyclerView.ViewHolder {
        protected V view;

        public V getView() {
            return view;
        }

        public GenericViewHolder(V view) {
            super(view);
            this.view = view;
        }
    }


    public interface ViewHolderFactory {
        GenericViewHolder createViewHolder(ViewGroup parent, int viewType);
    }
}
