/*
 * Shows SearchIssueItem rows through a self-binding SearchIssueItemView and reports taps to an
 * optional OnIssueClickListener. Each bind fills the view, sets its striped background, and
 * replaces the click handler, so a recycled view never keeps the handler from its previous row.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem;
import com.ralvavan.dp.kiosksearch.view.search.model.SearchIssueItem;
import com.ralvavan.dp.kiosksearch.view.items.SearchIssueItemView;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

public class IssueDelegate implements AdapterDelegate<SearchItem> {

    /**
     * This may be null; taps are then ignored.
     */
    private OnIssueClickListener listener;

    public IssueDelegate(OnIssueClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.search_issue_item;
    }

    @Override
    public boolean isForItem(List<SearchItem> items, int position) {
        return items.get(position) instanceof SearchIssueItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(getLayoutResId(), parent, false);

        return new IssueViewHolder(view);
    }

    @Override
    public void bindViewHolder(@NonNull final List<SearchItem> items, @NonNull RecyclerView.ViewHolder holder, final int position) {
        final SearchIssueItemView view = (SearchIssueItemView) holder.itemView;
        view.bind((SearchIssueItem) items.get(position));
        // The stripe follows the adapter position, with header and counter rows counted too; for
        // example, position 3 gives 3 % 2 = 1, which is grey.
        view.setBackgroundResource(position % 2 == 0 ? R.drawable.search_border_white : R.drawable.search_border_grey);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The item is looked up when the row is tapped, using the captured list and
                    // the position from bind time, so the tap reads whatever that list holds at
                    // that index then.
                    listener.onIssueClick((SearchIssueItem) items.get(position));
                }
            }
        });
    }

    public interface OnIssueClickListener {
        void onIssueClick(SearchIssueItem part);
    }

    private class IssueViewHolder extends RecyclerView.ViewHolder {

        private IssueViewHolder(View view) {
            super(view);
        }
    }
}
