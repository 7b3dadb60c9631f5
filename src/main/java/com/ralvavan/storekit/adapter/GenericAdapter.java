package com.ralvavan.storekit.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.storekit.data.Result;
import com.ralvavan.storekit.view.generic.ModelObserver;

import java.util.List;

/**
 * {@link CellAdapter} under the name generic lists use: each row's value is handed to a view
 * made by the {@link ViewHolderFactory}, the row's position field giving its view type.
 */
public class GenericAdapter extends CellAdapter {

    /**
     * Holds a row view that is also the observer of the row's model.
     */
    public static class ItemViewHolder<V extends View & ModelObserver> extends CellViewHolder<V> {

        public ItemViewHolder(V itemView) {
            super(itemView);
        }
    }

    public interface ViewHolderFactory extends CellAdapter.ViewHolderFactory {
        @Override
        ItemViewHolder createViewHolder(ViewGroup parent, int viewType);
    }

    public GenericAdapter(List<? extends Result> items, ViewHolderFactory factory) {
        super(items, factory);
    }
}
