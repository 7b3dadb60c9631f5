/*
 * Shows SearchCounterItem rows as a pluralised count sentence followed by the query in quotes,
 * with the count digits and the query coloured. createViewHolder inflates the counter layout into
 * a CounterViewHolder, which finds its text view once. bindViewHolder casts the holder and item
 * and passes them to the holder's bind, which builds the styled text.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem;
import com.ralvavan.dp.kiosksearch.view.search.model.SearchCounterItem;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

public class CounterDelegate implements AdapterDelegate<SearchItem> {

    @Override
    public int getLayoutResId() {
        return R.layout.search_counter_item;
    }

    @Override
    public boolean isForItem(List<SearchItem> items, int position) {
        return items.get(position) instanceof SearchCounterItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(getLayoutResId(), parent, false);
        return new CounterViewHolder(view);
    }

    @Override
    public void bindViewHolder(@NonNull List<SearchItem> items, @NonNull RecyclerView.ViewHolder holder, int position) {
        // Both casts depend on this delegate only receiving its own holders at positions where
        // isForItem returned true.
        CounterViewHolder counterViewHolder = (CounterViewHolder) holder;
        counterViewHolder.bind((SearchCounterItem) items.get(position), position);
    }

    private class CounterViewHolder extends RecyclerView.ViewHolder {

        private TextView counterText;

        private CounterViewHolder(View view) {
            super(view);
            counterText = (TextView) view.findViewById(R.id.search_counter_textview);
        }

        private void bind(SearchCounterItem item, int position) {
            // Only position 0 gets the white border and every other position is grey, unlike the
            // even/odd striping used by the other delegates.
            itemView.setBackgroundResource(position == 0 ? R.drawable.search_border_white : R.drawable.search_border_grey);
            SpannableStringBuilder spans = new SpannableStringBuilder();
            // The count is used both to choose the plural form and as the format argument.
            final String quantityString = itemView.getContext().getResources().getQuantityString(item.getLabelResId(), item.getCount(), item.getCount());
            // Only the leading count digits get the highlight colour
            spans.append(applyColorSpan(quantityString, 0, String.valueOf(item.getCount()).length()));
            // The quotes are appended as plain text, so only the query between them gets the
            // colour.
            spans.append(" \"");
            spans.append(colorText(item.getQuery()));
            spans.append("\"");

            counterText.setText(spans);
        }

        private SpannableString colorText(String text) {
            return applyColorSpan(text, 0, text.length());
        }

        private SpannableString applyColorSpan(String text, int start, int end) {
            final SpannableString span = new SpannableString(text);
            // The colour is read from the item view's context on every call, and
            // INCLUSIVE_EXCLUSIVE means text inserted at the span's start takes the colour but
            // text added at its end does not.
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.app_solid_primary_dark_color)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return span;
        }
    }
}
