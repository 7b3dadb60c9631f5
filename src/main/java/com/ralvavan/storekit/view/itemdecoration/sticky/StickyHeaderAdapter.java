/*
 * Adapter side of sticky headers: gives each item position a header id string, and creates and
 * binds header view holders.
 */
package com.ralvavan.storekit.view.itemdecoration.sticky;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    String getHeaderId(int position);

    T createHeaderViewHolder(ViewGroup parent, int type);

    void bindHeaderViewHolder(T holder, int position);
}
