/*
 * Adapts a list of Result objects to a RecyclerView, delegating view-holder creation to a
 * ViewHolderFactory and binding each row by passing the Result's value to the cell's
 * ModelObserver.updateModel. The list passed in is held by reference, not copied, and is read on
 * every count and bind.
 */
package com.ralvavan.storekit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.storekit.data.Result;
import com.ralvavan.storekit.view.generic.ModelObserver;

import java.util.List;

/**
 * RecyclerView.Adapter for lists of cells whose views implement ModelObserver.
 */
public class CellAdapter extends RecyclerView.Adapter {

    private List<? extends Result> items;
    private ViewHolderFactory factory;

    /**
     * Holds a cell that is both a View and a ModelObserver, so the same object can be shown and
     * receive its model.
     */
    public static class CellViewHolder<V extends View & ModelObserver> extends RecyclerView.ViewHolder {

        protected V cellView;

        public ModelObserver getCellView() {
            return cellView;
        }

        public CellViewHolder(V itemView) {
            super(itemView);
            cellView = itemView;
        }
    }

    /**
     * Supplies the holders, so callers choose which layout each view type inflates.
     */
    public interface ViewHolderFactory {
        CellViewHolder createViewHolder(ViewGroup parent, int viewType);
    }

    public CellAdapter(List<? extends Result> items, ViewHolderFactory factory) {
        this.items = items;
        this.factory = factory;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return factory.createViewHolder(parent, viewType);
    }

    /**
     * onBindViewHolder routes through this method, so subclasses can override it to change
     * binding.
     */
    public void bindItem(CellViewHolder holder, final int position) {
        holder.getCellView().updateModel(items.get(position).getValue());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CellViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // In-range positions use the Result's getPosition value as the view type; any other
        // position gets the default type from the base adapter.
        return position < items.size() ? items.get(position).getPosition() : super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
