/*
 * Routes RecyclerView adapter calls to per-type delegates, each registered under its layout
 * resource id, which also serves as the item view type. getItemViewType asks the delegates in
 * ascending key order whether they claim the item and returns the first match's key. The adapter
 * then passes that key back to createViewHolder, and bindViewHolder reads it from the holder.
 * Delegates must therefore be added before the adapter asks for view types.
 */
package com.ralvavan.dp.kiosksearch.view.delegate;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralvavan.dp.kiosksearch.view.adapter.delegate.AdapterDelegate;

import java.util.List;

public class AdapterDelegatesManager<T> {

    // delegates keyed by the view type they handle
    private SparseArrayCompat<AdapterDelegate<T>> delegates = new SparseArrayCompat<>();

    public AdapterDelegatesManager<T> addDelegate(@NonNull AdapterDelegate<T> delegate) {
        // A second delegate with the same layout id replaces the first.
        delegates.put(delegate.getLayoutResId(), delegate);
        return this;
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int layoutResId) {
        // An unregistered type makes get return null, so this throws NullPointerException.
        return delegates.get(layoutResId).createViewHolder(parent);
    }

    public void bindViewHolder(List<T> items, RecyclerView.ViewHolder holder, int position) {
        delegates.get(holder.getItemViewType()).bindViewHolder(items, holder, position);
    }

    /**
     * If two delegates claim the same item, the one with the lower layout id wins.
     */
    public int getItemViewType(@NonNull List<T> items, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForItem(items, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new NullPointerException("No AdapterDelegate matches position=" + position + " in items");
    }

}
