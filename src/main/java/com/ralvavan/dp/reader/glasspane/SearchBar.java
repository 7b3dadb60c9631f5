/*
 * Provides an in-document search panel that is shown as glasspane content. createView builds one
 * SearchPane for documents with search data and gives it a SearchBarImpl subclass bound to the
 * ReaderView. A query set through setQuery is searched by a Task on the engine executor, using the
 * PDF searcher or the text index. Each batch of results goes to the pane's result list. Revealing
 * a result hides the glasspane, moves the reader to the result and then marks the search term in
 * the page's layout elements. Theme changes recolour the pane and the highlight colours, and
 * release closes the searchers and detaches the list adapter.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.EngineThreads;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.search.DocumentSearchIndexer;
import com.ralvavan.dp.reader.engine.search.DocumentSearcher;
import com.ralvavan.dp.reader.engine.search.SearchItemView;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.PdfPagePreviewView;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewLayoutElement;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.HighlightApi;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.PositionSource;
import com.ralvavan.dp.reader.sdk.SearchApi;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.widgets.slidingpanel.SlidingPanel;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.os.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Search bar.
 */
public class SearchBar extends Glasspane.PaneBar implements SearchPane.VisibilityListener {
    /**
     * Set when the pane becomes visible while the menu bar is hidden and the glasspane is GONE.
     * Cleared when the pane hides with the menu bar hidden, or when the bar is closed.
     */
    boolean barOpen = false;

    /**
     * The operations that the SearchPane is given through its constructor.
     */
    public interface SearchCallbacks {
        void setQuery(String query);

        void setPanel(SearchPane panel);

        void revealResult(SearchResult result);
    }

    /**
     * Holds the open searcher, the current query and the results gathered for it; subclasses
     * decide how to navigate to and highlight a result.
     */
    public static abstract class SearchBarImpl implements SearchCallbacks {
        protected AVEDocument document;
        protected AFGenAdapter<SearchResult> resultAdapter;
        protected DocumentSearchIndexer textSearch;
        protected DocumentSearcher pdfSearch;
        /**
         * The most recent search; it is cancelled before a new one is created.
         */
        protected Task<String, List<SearchResult>> searchTask;
        /**
         * Null means no batch has been shown yet for the current query. The first batch installs
         * the adapter and creates this list, and the text index receives it as its previous
         * results.
         */
        private List<SearchResult> results;
        protected SearchPane panel;
        protected Context context;
        private Timer timer;
        private TimerTask timerTask;
        protected String query;
        // Color of the searched text
        @ColorInt
        protected int highlightColor;
        // Color of the highlight background
        @ColorInt
        protected int highlightBackground;

        /**
         * The item views read these fields each time they are bound, so rows bound after this call
         * use the new colours.
         */
        public void setHighlightColors(int textColor, int backgroundColor) {
            this.highlightColor = textColor;
            this.highlightBackground = backgroundColor;
        }

        /**
         * The searcher is opened here, during construction.
         */
        public SearchBarImpl(Context context, AVEDocument document, @ColorInt int highlightColor, @ColorInt int highlightBackground) {
            this.document = document;
            this.context = context;
            this.highlightColor = highlightColor;
            this.highlightBackground = highlightBackground;
            initSearchEngine();
        }

        public SearchBarImpl(Context context, AVEDocument document, @NonNull UserInterfaceService.Theme theme) {
            // The theme's primary colour becomes the text colour and its accent colour the
            // background.
            this(context, document, theme.getPrimaryColor(), theme.getAccentColor());
        }

        public SearchBarImpl(Context context, AVEDocument document) {
            this(context, document, -1, -1);
        }

        /**
         * PDF documents get a DocumentSearcher. Other documents get a DocumentSearchIndexer only
         * when they have search data, and otherwise both stay null and a search returns an empty
         * list. The null checks open each searcher at most once.
         */
        private void initSearchEngine() {
            if (pdfSearch == null && document.isPdf()) {
                pdfSearch = new DocumentSearcher(context, document);
                pdfSearch.open();
            } else if (!document.isPdf() && textSearch == null && document.hasSearchData()) {
                textSearch = new DocumentSearchIndexer(context, document);
                textSearch.open();
            }
        }

        @Override
        public void setQuery(String query) {
            initSearchEngine();
            this.query = query;
            // Clearing the accumulated results makes the next batch install a fresh adapter
            // instead of appending to the old query's rows.
            results = null;
            // Without a panel the query is only stored; setPanel does not start a search by
            // itself.
            if (panel != null) {
                if (searchTask != null) searchTask.cancel();
                if (timerTask != null) timerTask.cancel();
                if (timer != null) timer.cancel();
                startSearch();
            }
        }

        private void startSearch() {
            if (searchTask != null) searchTask.cancel();
            // doInBackground runs search() with the current query, and postExecute passes the
            // returned list to showResults.
            searchTask = new Task(query) {
                @Override
                public Object doInBackground() {
                    return search();
                }

                @Override
                public void postExecute(Object result) {
                    showResults((List<SearchResult>) result);
                }

                public List<SearchResult> search() {
                    List<SearchResult> results = new ArrayList<SearchResult>();
                    // The PDF searcher is used before the text index; only the index also receives
                    // the results gathered so far.
                    if (pdfSearch != null) {
                        results = pdfSearch.search(query);
                    } else if (textSearch != null) {
                        results = textSearch.search(query, SearchBarImpl.this.results);
                    }
                    // notify the search if a highlight session exists
                    final AVEReaderContext readerContext = (AVEReaderContext) context;
                    HighlightApi highlightApi = (HighlightApi) readerContext.getService(2);
                    SearchApi searchApi = (SearchApi) readerContext.getService(1);
                    PositionSource positionSource = (PositionSource) readerContext.getService(0);
                    // The highlight session is looked up by the name of the current search info.
                    // Only when one exists is it told the query, along with one holder per result,
                    // so a search with 3 results sends 3 holders.
                    HighlightApi.HighlightHandle handle = highlightApi.getSession(searchApi.getCurrentInfo().getName());
                    if (handle != null) {
                        List<Object> objects = new ArrayList<>(results.size());
                        for (int i = 0; i < results.size(); i++) {
                            objects.add(new LocationHolder(positionSource.getLocation()));
                        }
                        highlightApi.notifyHighlight(handle, query, objects);
                    }
                    return results;
                }

                // A null list is ignored. Only the first batch of a query sets the adapter on the
                // result list, and every batch is appended to the accumulated results before
                // notifyDataSetChanged.
                public void showResults(List<SearchResult> results) {
                    if (results != null) {
                        resultAdapter = new AFGenAdapter<SearchResult>(context, results, SearchItemView.class) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                convertView = super.getView(position, convertView, parent);
                                ((SearchItemView) convertView).setTextColors(highlightColor, highlightBackground);
                                return convertView;
                            }
                        };

                        if (SearchBarImpl.this.results == null) {
                            panel.resultList.setAdapter(resultAdapter);
                            SearchBarImpl.this.results = new ArrayList<SearchResult>();
                        }
                        SearchBarImpl.this.results.addAll(results);
                        resultAdapter.notifyDataSetChanged();
                    }
                }
            };

            // For a null or empty query, the subclass is first given an empty SearchResult to
            // highlight, and then the search still runs.
            if (TextUtils.isEmpty(query)) {
                highlightResult(new SearchResult());
            }
            // The search runs on the engine's shared executor rather than on the Task's default
            // one.
            searchTask.executeOnExecutor(EngineThreads.getExecutor());
        }

        @Override
        public void revealResult(final SearchResult result) {
            // A null result is ignored.
            if (result != null) {
                new Task(null) {
                    @Override
                    public Object doInBackground() {
                        return computeRects();
                    }

                    @Override
                    public void postExecute(Object result) {
                        applyRects((List<RectF>) result);
                    }

                    public List<RectF> computeRects() {
                        return null;
                    }

                    public void applyRects(List<RectF> rects) {
                        // Moves the reader to the result's location, then highlights it 2000 ms
                        // later through a runnable posted on the panel, so the panel must already
                        // be set.
                        navigateTo(result.getLocation());
                        panel.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                highlightResult(result);
                            }
                        }, 2000);
                    }
                }.execute();
            }
        }

        @Override
        public void setPanel(SearchPane panel) {
            this.panel = panel;
        }

        /**
         * Navigate to the location of a result.
         *
         * @param location location of the result.
         */
        public abstract void navigateTo(Location2 location);


        /**
         * Highlight given result.
         *
         * @param result result to highlight.
         */
        public abstract void highlightResult(SearchResult result);

        /**
         * Closes whichever searcher was opened.
         */
        public void clearHighlights() {
            if (pdfSearch != null) pdfSearch.close();
            if (textSearch != null) textSearch.close();
        }

        /**
         * Wraps a Location for the list sent to the highlight session.
         */
        class LocationHolder {
            Location location;

            LocationHolder(Location location) {
                this.location = location;
            }
        }

    }

    /**
     * Stores the new implementation in searchImpl as well as returning it, so release and
     * onThemeChanged can reach it.
     */
    private SearchCallbacks createImpl(Context context, final String documentViewKey, final AVEDocument document, final ReaderView readerView) {
        searchImpl = new SearchBarImpl(context, document, getGlasspane().getReaderTheme()) {
            @Override
            public void revealResult(SearchResult result) {
                super.revealResult(result);
                // The reveal task and the delayed highlight continue after every glasspane bar is
                // hidden.
                glasspane.hideAll();
            }

            @Override
            public void navigateTo(Location2 location) {
                readerView.resolveLocationIndices(location, true);
            }

            @Override
            public void highlightResult(final SearchResult result) {
                // When the reader already shows the result's article and page, the term is applied
                // to the current layout elements at once: PDF previews take it as their
                // description and web views run find-all on it. Otherwise a layout-ready callback
                // does the same once that page is laid out.
                if (readerView.getCurrentArticleIndex() == result.getArticleId() && readerView.getCurrentPageIndex() == result.getPageId()) {
                    for (LayoutElement element : readerView.getCurrentLayoutContainer().getLayoutElements()) {
                        if (element instanceof PdfPagePreviewView) ((PdfPagePreviewView) element).setDescription(result.getSearchTerm());
                        else if (element instanceof WebViewLayoutElement) ((WebViewLayoutElement) element).runFindAll(result.getSearchTerm());
                    }
                } else readerView.addLayoutReadyCallback(new ReaderView.LayoutReadyCallback() {
                    @Override
                    public void onLayoutReady(LayoutContainer layoutContainer, int pageIndex) {
                        // The callback waits for the result's page, then removes itself so it
                        // applies the term once.
                        if (readerView.getCurrentArticleIndex() != result.getArticleId() || pageIndex != result.getPageId()) return;
                        readerView.removeLayoutReadyCallback(this);
                        for (LayoutElement element : layoutContainer.getLayoutElements()) {
                            if (element instanceof PdfPagePreviewView) ((PdfPagePreviewView) element).setDescription(result.getSearchTerm());
                            else if (element instanceof WebViewLayoutElement) ((WebViewLayoutElement) element).runFindAll(result.getSearchTerm());
                        }
                    }
                });
            }
        };

        return searchImpl;
    }

    private SearchPane searchPanel;
    private SearchBarImpl searchImpl;

    @SuppressWarnings("deprecation")
    public SearchBar(@NonNull Glasspane glasspane) {
        super(glasspane, 4, 0);
    }

    @Override
    @NonNull
    public View createView(
            @NonNull Context context,
            String documentViewKey,
            @NonNull AVEDocument document,
            List<PageMetadata> pages,
            @NonNull ReaderView readerView) {
        // The pane is built only once, and only for documents with search data.
        if (searchPanel == null && document.hasSearchData()) {
            searchPanel = new SearchPane(context, createImpl(context, documentViewKey, document, readerView), this);
            searchPanel.setLayoutParams(new StackLayout.StackLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 42, StackLayout.StackLayoutParams.StackSide.CONTENT));
            // The minimum content height is the full display height in pixels, and the minimum
            // width is the glasspane's minimum sliding panel size.
            int height = context.getResources().getDisplayMetrics().heightPixels;
            searchPanel.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
            searchPanel.setContentViewMinimumHeight(height);

            searchPanel.setSlideListener(new SlidingPanel.OnSlideListener() {
                @Override
                public void onSlideStateChanged(boolean edgePeekType) {
                    // The other bars are dimmed or undimmed to match the pane's slide state.
                    getGlasspane().setBarsDimmed(edgePeekType);
                }
            });
        }

        return searchPanel;
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
        // Inside this branch !visibility is always false, so the glasspane is notified with false.
        if (visibility) {
            glasspane.onItemEventFlags(2, !visibility, true, null);
        }

        // barOpen is set only when the pane appears while the menu bar is hidden and the glasspane
        // is GONE. It is cleared only by hiding with the menu bar hidden.
        if (visibility && !getGlasspane().getMenuBarDescription().isShown() && getGlasspane().getVisibility() == View.GONE) {
            barOpen = true;
        } else if (!visibility && !getGlasspane().getMenuBarDescription().isShown() && barOpen) {
            barOpen = false;
        }
    }

    @Override
    @NonNull
    public View getView2() {
        return searchPanel;
    }

    @Override
    public void onVisibilityChanged2(boolean shown) {
        // Whatever the shown flag is, the pane's state is set to false.
        if (searchPanel != null) {
            searchPanel.setState(false);
        }
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {/* ignored */}

    @Override
    public void onStateChanged(boolean open, boolean animate, Object state) {
        super.onStateChanged(open, animate, state);
        // Opening opens the pane; closing also clears barOpen.
        if (open) searchPanel.open();
        else {
            barOpen = false;
            searchPanel.close();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean isShown() {
        return searchPanel.isShown();
    }

    @Override
    public void release() {
        // Closes the searchers and drops the implementation. The pane is kept, but its list no
        // longer has an adapter.
        if (searchImpl != null) searchImpl.clearHighlights();
        searchImpl = null;
        if (searchPanel != null) searchPanel.resultList.setAdapter(null);
    }

    @Override
    public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
        // Before the pane is built, there is nothing to recolour.
        if (searchPanel == null) return;
        searchPanel.getContentView().setBackgroundColor(theme.getPrimaryColor());
        searchPanel.applyColors(theme.getPrimaryColor(), theme.getAccentColor(), theme.getTextColor());
        // Highlights take the theme's text colour for the term and its accent colour for the
        // background.
        if (searchImpl != null) searchImpl.setHighlightColors(theme.getTextColor(), theme.getAccentColor());
    }
}
