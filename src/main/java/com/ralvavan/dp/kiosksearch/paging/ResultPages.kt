/*
 * Stores search result pages by integer key and joins them into one list.
 */
package com.ralvavan.dp.kiosksearch.paging

import android.util.SparseArray
import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem

internal class ResultPages : SparseArray<List<SearchItem>>() {
    fun flatten(): List<SearchItem> {
        val results = ArrayList<SearchItem>()
        val count = size()
        // SparseArray keeps keys sorted, so pages join in ascending key order regardless of
        // insertion order.
        for (i in 0..count - 1) {
            val page = valueAt(i)
            results.addAll(page!!)
        }
        return results
    }

    fun isEmpty(): Boolean {
        return size() == 0
    }

    fun isLast(element: List<SearchItem>): Boolean {
        // Compares against the page with the highest key; an empty store never matches.
        return size() > 0 && element == valueAt(size() - 1)
    }
}
