/*
 * Fills a search result cell's title, authors and date TextViews, choosing what the title and
 * subtitle show from two integer resources that are mapped to SortOrder values.
 */
package com.ralvavan.dp.kiosksearch.view.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.storekit.data.SortOrder;
import com.ralvavan.storekit.util.date.DateFormatUtils;

import es.rba.historianationalgeographic.android.R;

import java.util.Date;

class SearchItemTextBinder {

    static void bindTexts(String title, String authors, long date, TextView mTitle, TextView mAuthors, TextView mDate) {

        Context context = mTitle.getContext();
        // Each resource integer goes through SortOrder.fromId; a title type other than name or
        // date hides the title view.
        SortOrder titleType = SortOrder.fromId(context.getResources().getInteger(R.integer.afsmt_issue_cellview_title_type));
        SortOrder subTitleType = SortOrder.fromId(context.getResources().getInteger(R.integer.afsmt_issue_cellview_subtitle_type));

        if (titleType == SortOrder.name) {
            mTitle.setText(title);
        } else if (titleType == SortOrder.date) {
            mTitle.setText(formatDate(context, date));
        } else {
            mTitle.setVisibility(View.GONE);
        }

        mAuthors.setText(authors);
        mAuthors.setVisibility(View.GONE); // never show the authors

        // The subtitle repeats the title text only when the title view is not already showing it.
        // For example, title=date and subtitle=name puts the formatted date on top and the title
        // below, while name/name hides the date view.
        if (subTitleType == SortOrder.name && titleType != SortOrder.name) {
            mDate.setText(title);
        } else if (subTitleType == SortOrder.date) {
            mDate.setText(formatDate(context, date));
        } else {
            mDate.setVisibility(View.GONE);
        }
    }

    /**
     * The long is treated as epoch milliseconds and wrapped in a Date for the shared formatter.
     */
    static String formatDate(Context context, long date) {
        return DateFormatUtils.formatDate(context, new Date(date));
    }
}
