/*
 * Shows the SearchLimitReachItem row, which displays no item data and sends taps straight to the
 * View.OnClickListener given at construction. The listener is attached once, when each holder is
 * created, rather than on every bind. Binding only sets the row's background by parity.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem;
import com.ralvavan.dp.kiosksearch.view.search.model.SearchLimitReachItem;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

public class LimitDelegate implements AdapterDelegate<SearchItem> {

    /**
     * This is passed unchanged to setOnClickListener, so a null value leaves taps doing nothing.
     */
    private View.OnClickListener clickListener;

    public LimitDelegate(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.search_limit_item;
    }

    @Override
    public boolean isForItem(List<SearchItem> items, int position) {
        return items.get(position) instanceof SearchLimitReachItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(getLayoutResId(), parent, false);

        return new LimitViewHolder(view);
    }

    @Override
    public void bindViewHolder(@NonNull List<SearchItem> items, @NonNull RecyclerView.ViewHolder holder, int position) {
        LimitViewHolder limitViewHolder = (LimitViewHolder) holder;
        limitViewHolder.bind(items, position);
    }

    private class LimitViewHolder extends RecyclerView.ViewHolder {

        private LimitViewHolder(View view) {
            super(view);
            // Because this is set at creation, every holder this delegate builds, including
            // recycled ones, keeps the same listener for its whole life.
            view.setOnClickListener(clickListener);
        }

        private void bind(List<SearchItem> items, int position) {
            // Even positions are white and odd positions grey; for example, position 4 gives 4 % 2
            // = 0, which is white.
            itemView.setBackgroundResource(position % 2 == 0 ? R.drawable.search_border_white : R.drawable.search_border_grey);
        }
    }
}
