package com.ralvavan.dp.kiosksearch.paging

import android.content.Context
import android.text.TextUtils
import com.ralvavan.dp.connection.callbacks.ResultCallback
import com.ralvavan.dp.connection.error.ConnectionError
import com.ralvavan.dp.connection.model.SourceInfo
import com.ralvavan.dp.connection.model.request.param.DefaultRequest
import com.ralvavan.dp.connection.model.search.IssueSearchResult
import com.ralvavan.dp.kioskwidgets.model.screen.extended.ExtendedScreenInfo
import com.ralvavan.dp.kioskwidgets.model.screen.extended.ExtendedScreenSelector
import com.ralvavan.dp.kiosksearch.view.adapter.SearchItem
import com.ralvavan.dp.kiosksearch.view.search.model.SearchCounterItem
import com.ralvavan.dp.kiosksearch.view.search.model.SearchIssueItem
import com.ralvavan.dp.kiosksearch.view.search.model.SearchLimitReachItem
import com.ralvavan.storekit.StoreKitApplication

/**
 * This class fetches search results by calling the searchService.
 * The searched data is available through a [PagedSearch.SearchResultsListener] callback.
 */
internal class KioskSearchController(_context: Context) :
        PagedSearch {

    val context: Context = _context
    private val searchService = StoreKitApplication.getInstance().kioskKitServiceFactory.recentSearchRepository
    private val results = ResultPages()
    /**
     * Offset for the next request. It only advances when a response with hits arrives.
     */
    private var offset = 0

    /**
     * Reset the search offset and search results.
     */
    fun reset() {
        offset = 0
        results.clear()
    }

    /**
     * Search query and return a list of issues.
     * @param query query for search request.
     * @param count number of items per page fetched.
     * @param maxTotal sum of all the items fetched.
     * @param listener callback returning the list of issues.
     */
    override fun search(query: String, count: Int, maxTotal: Int, listener: PagedSearch.SearchResultsListener) {
        // Reset first, so a new query starts at offset 0 with no pages left over from the previous
        // one.
        reset()
        PagedSearchTask(query, count, maxTotal, listener).run()
    }

    /**
     * Search for a string and return a list of [SearchItem].
     *
     * @param query query for search request.
     * @param count number of items per page fetched.
     * @param listener callback returning the list of issues.
     */
    override fun searchPage(query: String, count: Int, listener: PagedSearch.SearchResultsListener) {
        // Captured before the asynchronous call because offset may change while the request is in
        // flight. The page key and the 400 report must refer to this request.
        val requestOffset = offset
        val request = DefaultRequest.DefaultRequestBuilder()
                .setTag(query)
                .setLimit(count)
                .setOffset(requestOffset)
                .build()

        // Make the actual call using callbacks.
        val callback = object : ResultCallback<IssueSearchResult> {
            override fun onResult(result: IssueSearchResult?, code: Int, error: ConnectionError) {
                when {
                    // A 400 ends paging. One limit item is appended and the listener gets hasMore
                    // false.
                    isBadRequest(error) -> {
                        val limitReachedItem = SearchLimitReachItem()
                        val pageItems = listOf(limitReachedItem)
                        // Stops repeated 400s from stacking several limit items at the end.
                        if (!results.isLast(pageItems)) {
                            results.put(results.size(), pageItems)
                        }
                        listener.onResults(results.flatten().toMutableList(), false, requestOffset, error)
                    }
                    else -> {
                        if (result != null) {
                            if (results.isEmpty()) {
                                // Key 0 holds the counter, built from the first response's total,
                                // so result pages start at key 1.
                                results.put(0, listOf(SearchCounterItem(result.total, query)))
                            }

                            if (result.hits != null) {
                                // Advance only if no other response has already moved offset past
                                // this request. For example, with offset 20 and count 10, a late
                                // reply for offset 10 leaves offset unchanged.
                                if (offset <= requestOffset) {
                                    offset += count
                                }
                                // With count 10, offset 20 gives key 3, after the counter at 0 and
                                // pages 1 and 2. Fetching the same offset again replaces that page
                                // instead of duplicating it.
                                val pageId = (requestOffset / count) + 1
                                val pageItems = result.hits
                                        .map({ hit ->
                                            SearchIssueItem.create(hit, pickBestContent(context, hit.contents), query) })
                                results.put(pageId, pageItems)
                            }
                        }
                        // A full page (hits >= count) means more may follow. A short or missing
                        // page ends paging.
                        val hasMore = result != null && result.hits != null && result.hits.size >= count
                        listener.onResults(results.flatten().toMutableList(), hasMore, offset, error)
                    }
                }
            }
        }
        searchService.fetchIssueSearchResults(259, request, callback)
    }

    /**
     * Pick the best content from the issue, the value is returned in a [IssueContent] object.
     * @param context the context used to match the screen.
     * @param contents list of contents from the selected issue.
     * @return the best content.
     */
    private fun pickBestContent(context: Context, contents: List<IssueSearchResult.IssueHit.IssueContent>): IssueSearchResult.IssueHit.IssueContent? {
        // Insertion-ordered map from screen description to content. Only contents with a reader id
        // are candidates.
        val contentMap = LinkedHashMap<ExtendedScreenInfo, IssueSearchResult.IssueHit.IssueContent>()

        for (content in contents) {
            if (!TextUtils.isEmpty(content.readerId)) {
                // A missing diagonal is treated as 0.
                val diagonal = if (content.diagonal != null) content.diagonal.toFloat() else 0.0f
                val zaveInfo = ExtendedScreenInfo.ExtendedScreenInfoBuilder()
                        .setDensity(SourceInfo.ScreenDensity.fromString(content.screenDensity))
                        .setDiagonal(diagonal)
                        .setKind(SourceInfo.SourceKind.fromString(content.kind))
                        .setResolution(content.resolution)
                        .setSize(SourceInfo.ScreenSize.fromString(content.screenSize))
                        .setType(SourceInfo.SourceType.fromString(content.type))
                        .setPrimary(content.isDefault)
                        .setLabel(content.zaveId)
                        .buildExtended()
                // Contents whose screen infos are equal keep only the last one put.
                contentMap.put(zaveInfo, content)
            }
        }

        val extendedSelector = ExtendedScreenSelector()
        val selectedScreenInfo = extendedSelector.selectMatching(context, contentMap.keys, SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormat.UNKNOW)
        // Null if the selector picks nothing or picks a key not in the map.
        return contentMap[selectedScreenInfo]
    }

    /**
     * Check if the error returned by the API is a bad request.
     * @param error the error to check.
     * @return if the error is an error 400 or not.
     */
    private fun isBadRequest(error: ConnectionError): Boolean {
        // Only a cause carrying a network response with status 400 counts. All other errors take
        // the normal path.
        return error.cause != null
                && error.cause?.networkResponse?.statusCode == 400
    }

    /**
     * Requests pages one after another until an error occurs or maxTotal is reached.
     */
    private inner class PagedSearchTask(private val query: String, private val count: Int,
                                        private val maxTotal: Int, private val listener: PagedSearch.SearchResultsListener) : Runnable {
        /**
         * Drives only the maxTotal check. Request offsets come from the controller's own offset.
         */
        var offset: Int = 0

        override fun run() {
            searchPage(query, count, RetryListener())
        }

        /**
         * Listener requesting the next page while no error occurred and maxTotal is not reached.
         */
        private inner class RetryListener : PagedSearch.SearchResultsListener {
            override fun onResults(issues: List<SearchItem>, hasMore: Boolean, maxTotal: Int, error: ConnectionError) {
                // Requests the next page while there is no error and offset + count stays below
                // maxTotal. For example, with count 10 and maxTotal 30, pages at offsets 0, 10 and
                // 20 are fetched, then it stops because 20 + 10 is not < 30.
                if (ConnectionError.isNoError(error) && offset + count < this@PagedSearchTask.maxTotal) {
                    offset += count
                    run()
                } else {
                    // Only this final call reaches the caller. It passes the task's offset in the
                    // maxTotal slot.
                    listener.onResults(issues, hasMore, offset, error)
                }
            }
        }
    }
}
