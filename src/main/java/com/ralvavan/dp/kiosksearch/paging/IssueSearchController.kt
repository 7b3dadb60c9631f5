/*
 * Runs a paged text search inside a single issue and hands the accumulated results to a listener.
 * When no issue is cached, searchPage loads it first and keeps it, with its cover aspect ratio,
 * for the header. It then fetches one page at the shared offset and stores it in a ResultPages
 * keyed by page. search clears that state and drives an IssueSearchTask that keeps calling
 * searchPage. offset, results, issue and scale persist between calls, so reset must run before an
 * unrelated query.
 */
package com.ralvavan.dp.kiosksearch.paging

import android.content.Context
import com.ralvavan.dp.connection.callbacks.ResultCallback
import com.ralvavan.dp.connection.error.ConnectionError
import com.ralvavan.dp.connection.model.request.param.SearchRequest
import com.ralvavan.dp.connection.model.search.PageSearchResult
import com.ralvavan.dp.kioskwidgets.issue.IssueLoading
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk
import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem
import com.ralvavan.dp.kiosksearch.view.search.model.SearchCounterItem
import com.ralvavan.dp.kiosksearch.view.search.model.SearchHeaderItem
import com.ralvavan.dp.kiosksearch.view.search.model.SearchIssueWrapperItem
import com.ralvavan.dp.kiosksearch.view.search.model.SearchLimitReachItem
import com.ralvavan.storekit.StoreKitApplication
import com.ralvavan.storekit.util.StoreKitUtils
import es.rba.historianationalgeographic.android.R

class IssueSearchController(_context: Context) : IssueSearch {
    private val context: Context = _context
    private val searchService = StoreKitApplication.getInstance().kioskKitServiceFactory.recentSearchRepository
    private val issuePresentation = StoreKitApplication.getInstance().kioskPresentationFactory.accountManager
    private val results = ResultPages()
    /**
     * Offset for the next page request; it grows by count after each page that returns results.
     */
    private var offset = 0
    private var issue: IssueKiosk? = null
    private var scale = 0.0f

    /**
     * An HTTP 400 is treated as the search limit being reached, not as a plain failure.
     */
    private fun isBadRequest(error: ConnectionError): Boolean {
        return error.cause != null && error.cause?.networkResponse?.statusCode == 400
    }

    override fun reset() {
        offset = 0
        results.clear()
        issue = null
        scale = 0.0f
    }

    override fun search(query: String, issueId: String, bestZaveId: String, bestReaderId: String, count: Int, maxTotal: Int, listener: IssueSearch.IssueResultsListener) {
        reset()
        IssueSearchTask(query, issueId, bestZaveId, bestReaderId, count, maxTotal, listener).run()
    }

    override fun searchPage(query: String, issueId: String, bestZaveId: String, bestReaderId: String, count: Int, listener: IssueSearch.IssueResultsListener) {
        // Captured now because offset may have moved by the time the callback runs. The page key
        // and the bad-request report both use this value.
        val requestOffset: Int = offset

        val request = SearchRequest.SearchRequestBuilder()
                .setTag(query)
                .setLimit(count)
                .setOffset(requestOffset)
                .setTitle(issueId)
                .setAuthor(bestZaveId)
                .setLanguage(bestReaderId)
                .setCount(context.resources.getInteger(R.integer.search_page_lines_num_chars))
                .build()

        val runnable = Runnable {
            run {
                searchService.fetchPageSearchResults(259, request, object : ResultCallback<PageSearchResult?> {
                    override fun onResult(pageResult: PageSearchResult?, code: Int, error: ConnectionError) {
                        if (isBadRequest(error)) {
                            val limitReachedItem = SearchLimitReachItem()
                            val pageItems = listOf<SearchItem>(limitReachedItem)
                            // The limit item is added only if the last stored page is not already
                            // equal to it. Its key equals the entry count, e.g. keys 0 to 3 give
                            // key 4.
                            if (!results.isLast(pageItems)) {
                                results.put(results.size(), pageItems)
                            }
                            listener.onResults(results.flatten().toMutableList(), false, requestOffset, error)
                        } else {
                            if (pageResult != null) {
                                // On the first successful response, key 0 holds the issue header
                                // and key 1 the result counter, which is why page keys start at 2.
                                if (results.isEmpty()) {
                                    var headerItem = SearchHeaderItem()
                                    headerItem.setIssue(issue)
                                    headerItem.setCoverRatio(scale)
                                    results.put(0, listOf<SearchItem>(headerItem))
                                    var counterItem = SearchCounterItem(pageResult.total, query, R.plurals.search_pages_results)
                                    results.put(1, listOf<SearchItem>(counterItem))
                                }

                                if (pageResult.pages != null) {
                                    // Advance only if no other response has already moved offset
                                    // past this request's start.
                                    if (offset <= requestOffset) {
                                        offset += count
                                    }
                                    // Page key comes from the request offset, e.g. count 10 and
                                    // offset 20 give 20 / 10 + 2 = 4, so pages flatten in offset
                                    // order.
                                    val pageId = requestOffset / count + 2
                                    val pageItems = pageResult.pages
                                            .map { SearchIssueWrapperItem(it) }
                                    results.put(pageId, pageItems)
                                }
                            }

                            // A page shorter than count means there is nothing more to fetch; the
                            // listener's third argument here carries the updated offset.
                            val hasMore = pageResult != null && pageResult.pages != null && pageResult.pages.size >= count
                            listener.onResults(results.flatten().toMutableList(), hasMore, offset, error)
                        }
                    }
                })
            }
        }

        // The issue is loaded only once per reset. On failure the listener gets an empty list,
        // offset 0 and the load error.
        if (issue != null) {
            runnable.run()
        } else {
            issuePresentation.loadIssue(issueId, IssueLoading.IssueCallback { kiosk, _, error ->
                if (kiosk != null) {
                    issue = kiosk
                    scale = StoreKitUtils.getCoverAspectRatio(kiosk.metadataMap)
                    runnable.run()
                } else {
                    listener.onResults(ArrayList(), false, 0, error)
                }
            })
        }
    }

    private inner class IssueSearchTask constructor( private val query: String, private val issueId: String, private val bestZaveId: String, private val bestReaderId: String, private val count: Int, private val maxTotal: Int, private val listener: IssueSearch.IssueResultsListener)
        : Runnable {
        private var offset: Int = 0

        fun getOffset(): Int {
            return offset
        }

        fun setOffset(offset: Int) {
            this.offset = offset
        }

        override fun run() {
            searchPage(query, issueId, bestZaveId, bestReaderId, count, IssueRetryListener())
        }

        private inner class IssueRetryListener constructor() : IssueSearch.IssueResultsListener {
            override fun onResults(pages: List<SearchItem>, hasMore: Boolean, maxTotal: Int, error: ConnectionError) {
                // Requests continue while there is no error and one more page stays under
                // maxTotal. For example, count 10 and maxTotal 30 fetch offsets 0, 10 and 20, then
                // deliver. The final call reports this task's maxTotal rather than the received
                // value.
                if (ConnectionError.isNoError(error) && getOffset() + this@IssueSearchTask.count < this@IssueSearchTask.maxTotal) {
                    setOffset(getOffset() + count)
                    run()
                } else {
                    listener.onResults(pages, hasMore, this@IssueSearchTask.maxTotal, error)
                }
            }
        }
    }
}
