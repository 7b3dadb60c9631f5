/*
 * Declares a paged search within one issue whose results arrive asynchronously through a listener.
 * search runs a whole multi-page query, searchPage fetches the next page, and reset clears stored
 * state.
 */
package com.ralvavan.dp.kiosksearch.paging

import com.ralvavan.dp.connection.error.ConnectionError
import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem

interface IssueSearch {
    interface IssueResultsListener {
        fun onResults(pages: List<SearchItem>, hasMore: Boolean,
                      maxTotal: Int, error: ConnectionError)
    }

    fun searchPage(query: String, issueId: String, bestZaveId: String, bestReaderId: String, count: Int, listener: IssueSearch.IssueResultsListener)

    fun search(query: String, issueId: String, bestZaveId: String, bestReaderId: String, count: Int, maxTotal: Int, listener: IssueSearch.IssueResultsListener)

    fun reset()
}
