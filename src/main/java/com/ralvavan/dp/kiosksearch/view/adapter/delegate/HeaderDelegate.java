/*
 * Shows SearchHeaderItem rows by inflating the header layout and letting the inflated
 * SearchHeaderView bind the item itself. The delegate only claims header items and casts, and its
 * holder holds no state.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem;
import com.ralvavan.dp.kiosksearch.view.search.model.SearchHeaderItem;
import com.ralvavan.dp.kiosksearch.view.items.SearchHeaderView;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

public class HeaderDelegate implements AdapterDelegate<SearchItem> {

    @Override
    public int getLayoutResId() {
        return R.layout.search_page_header;
    }

    @Override
    public boolean isForItem(List<SearchItem> items, int position) {
        return items.get(position) instanceof SearchHeaderItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(getLayoutResId(), parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void bindViewHolder(@NonNull List<SearchItem> items, @NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast requires the root of the inflated layout to be a SearchHeaderView; any other
        // root type throws ClassCastException on bind.
        SearchHeaderView view = (SearchHeaderView) holder.itemView;
        view.bind((SearchHeaderItem) items.get(position));
    }

    /**
     * The holder exists only because RecyclerView needs one; all of the row's state lives in the
     * custom view.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private HeaderViewHolder(View view) {
            super(view);
        }
    }
}
