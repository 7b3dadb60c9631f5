/*
 * Contract for one kind of row: the delegate claims positions through isForItem, inflates its own
 * ViewHolder, and binds the item at a position into a holder it created.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public interface AdapterDelegate<T> {

    int getLayoutResId();

    boolean isForItem(List<T> items, int position);

    @NonNull
    RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    void bindViewHolder(@NonNull List<T> items, @NonNull RecyclerView.ViewHolder holder, int position);
}
