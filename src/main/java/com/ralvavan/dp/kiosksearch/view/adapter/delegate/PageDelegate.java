/*
 * Shows SearchIssueWrapperItem rows through a SearchPageItemView and reports taps to an optional
 * OnPageClickListener. Each bind hands the wrapper to the view, applies the even/odd background,
 * and installs a new click handler that holds that wrapper. The listener is given only the issue's
 * deep link string, not the item.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem;
import com.ralvavan.dp.kiosksearch.view.search.model.SearchIssueWrapperItem;
import com.ralvavan.dp.kiosksearch.view.items.SearchPageItemView;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

public class PageDelegate implements AdapterDelegate<SearchItem> {

    /**
     * This may be null; taps then do nothing.
     */
    private OnPageClickListener listener;

    public PageDelegate(OnPageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.search_page_item;
    }

    @Override
    public boolean isForItem(List<SearchItem> items, int position) {
        return items.get(position) instanceof SearchIssueWrapperItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(getLayoutResId(), parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void bindViewHolder(@NonNull final List<SearchItem> items, @NonNull RecyclerView.ViewHolder holder, int position) {
        // The wrapper is captured at bind time, so a later tap reports this row's issue even if
        // the adapter's list has changed since.
        final SearchIssueWrapperItem wrapper = (SearchIssueWrapperItem) items.get(position);
        SearchPageItemView view = (SearchPageItemView) holder.itemView;
        view.bindSearchResult(wrapper);
        // The stripe is based on the adapter position; for example, position 2 is white and
        // position 5 is grey.
        view.setBackgroundResource(position % 2 == 0 ? R.drawable.search_border_white : R.drawable.search_border_grey);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only the deep link leaves this class. getIssue must be non-null when the row is
                    // clicked.
                    listener.onPageClick(wrapper.getIssue().getDeeplink());
                }
            }
        });
    }

    public interface OnPageClickListener {
        /**
         * The string passed here is the deep link from getDeeplink, whatever the parameter is
         * named.
         */
        void onPageClick(String issueTitle);
    }

    private class PageViewHolder extends RecyclerView.ViewHolder {

        private PageViewHolder(View view) {
            super(view);
        }
    }
}
