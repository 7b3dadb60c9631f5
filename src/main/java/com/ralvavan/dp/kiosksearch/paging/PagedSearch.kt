/*
 * Declares paged search over issues with asynchronous results. searchPage fetches one page, search
 * gathers pages up to maxTotal, and the listener receives the accumulated items.
 */
package com.ralvavan.dp.kiosksearch.paging

import com.ralvavan.dp.connection.error.ConnectionError
import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem

interface PagedSearch {
    interface SearchResultsListener {
        fun onResults(issues: List<SearchItem>, hasMore: Boolean, maxTotal: Int,
                      error: ConnectionError)
    }

    fun searchPage(query: String, count: Int, listener: PagedSearch.SearchResultsListener)

    fun search(query: String, count: Int, maxTotal: Int, listener: PagedSearch.SearchResultsListener)


}
