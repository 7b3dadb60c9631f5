package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerEventListener;
import com.ralvavan.dp.reader.model.AVEDocument;

import org.acra.ACRA;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base reader view tracking page navigation and notifying page selection listeners.
 */
public abstract class ReaderView2 extends FrameLayout implements PagerEventListener {

    //================================================================================
    // NESTED TYPES
    //================================================================================

    /**
     * A navigating gesture type
     */
    public enum NavigationType {
        NONE, // Same article and page
        FORWARDARTICLE, // Next article
        BACKWARDARTICLE, // Previous article
        FORWARDPAGE, // Next page of the same article.
        BACKWARDPAGE, // Previous page of the same article.
        SEEKTO; // Any other move, or no previous location.
    }

    //================================================================================
    // FIELDS
    //================================================================================

    // The displayed document
    protected AVEDocument aveDocument;
    // Navigation type (backward, forward, etc.)
    protected NavigationType navigationType = NavigationType.NONE;
    // The currently selected article index, for implementors
    protected int articleIndex = -1;
    // The currently selected page index, for implementors
    protected int pageIndex = -1;
    // The previously selected article index, for implementors
    protected int previousArticleIndex = -1;
    // The previously selected page index, for implementors
    protected int previousPageIndex = -1;
    // The page selection listeners
    private CopyOnWriteArrayList<PageSelectionListener> listeners = new CopyOnWriteArrayList<PageSelectionListener>();

    //================================================================================
    // CONSTRUCTORS
    //================================================================================

    public ReaderView2(final Context context, final AVEDocument aveDocument) {
        // aveDocument may be replaced later through setAveDocument.
        super(context);
        this.aveDocument = aveDocument;
    }

    //================================================================================
    // ADD/REMOVE PageSelectionListener
    //================================================================================

    /**
     * Registers a listener for page selection changes.
     *
     * @param listener The listener to register.
     */
    public void addPageSelectionListener(final PageSelectionListener listener) {
        // Duplicates are ignored, so a listener is called only once per selection.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Unregisters a listener for page selection changes.
     *
     * @param listener The listener to unregister.
     */
    public void removePageSelectionListener(final PageSelectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * [Utility] Determines the type of page navigation that has been performed,
     * based on the current and the previous indexes.
     *
     * @return The navigation type enum value.
     */
    protected NavigationType computeNavigationType() {
        // Article checks come before page checks. From (2,5): (3,0) is FORWARDARTICLE, (1,9) is
        // BACKWARDARTICLE, (2,6) is FORWARDPAGE, (2,4) is BACKWARDPAGE, (2,5) is NONE, and (4,0)
        // is SEEKTO. With both previous indexes at -1, as before the first touch, the result is
        // always SEEKTO.
        return previousArticleIndex < 0 && previousPageIndex < 0 ? NavigationType.SEEKTO
                : pageIndex == previousPageIndex && articleIndex == previousArticleIndex ? NavigationType.NONE
                : articleIndex == previousArticleIndex + 1 ? NavigationType.FORWARDARTICLE
                : articleIndex == previousArticleIndex - 1 ? NavigationType.BACKWARDARTICLE
                : pageIndex == previousPageIndex + 1 && articleIndex == previousArticleIndex ? NavigationType.FORWARDPAGE
                : pageIndex == previousPageIndex - 1 && articleIndex == previousArticleIndex ? NavigationType.BACKWARDPAGE
                : NavigationType.SEEKTO;
    }

    /**
     * [Utility] Notifies the listeners of the selected indexes.
     *
     * @param articleIndex   The current article index
     * @param pageIndex      The current page index
     * @param touched        Whether the selection comes from a touch
     * @param navigationType The navigation type
     */
    protected void notifyPageSelected(final int articleIndex, final int pageIndex, final boolean touched, final NavigationType navigationType) {
        // This debug log depends on experimentalFeatures, not on verboseLogging.
        if (ReaderConfig.experimentalFeatures)
            Log.d("ReaderViewAbs", "performPageSelected(" + articleIndex + ", " + pageIndex + ")");

        // The list is copy-on-write, so a listener may add or remove listeners during the loop
        // without breaking it. The removed or added ones still follow this pass's snapshot.
        if (listeners.size() > 0)
            for (PageSelectionListener listener : listeners)
                listener.onPageSelected(this, articleIndex, pageIndex, touched, navigationType);

        /*
         * The error reporter may throw an IllegalStateException; it is ignored.
         */
        try {
            // Records the latest indexes as custom data, so crash reports show where the reader
            // was.
            if (ACRA.getErrorReporter() != null) {
                ACRA.getErrorReporter().putCustomData("articleIndex", String.valueOf(articleIndex));
                ACRA.getErrorReporter().putCustomData("pageIndex", String.valueOf(pageIndex));
            }
        } catch (IllegalStateException e) {}
    }

    //================================================================================
    // VIEWPAGER EVENT LISTENER
    //================================================================================

    /**
     * Callback invoked by a pager when one of its pages has been touched.
     * Performs computation of current article and page index.
     */
    @Override
    public void onPageTouched(final Pager pager, final int pageIndex, ITouchEventWell well) {
        // The current indexes must be saved as previous before they are overwritten, or
        // computeNavigationType would compare the new values with themselves.
        previousArticleIndex = articleIndex;
        previousPageIndex = this.pageIndex;

        articleIndex = getCurrentArticleIndex();
        // The pager's pageIndex argument is not used. Both indexes come from the subclass getters.
        this.pageIndex = getCurrentPageIndex();

        navigationType = computeNavigationType();

        // A selection counts as touched only when a touch event well was passed in.
        notifyPageSelected(articleIndex, this.pageIndex, well != null, navigationType);
    }

    //================================================================================
    // GETTERS / SETTERS
    //================================================================================

    public AVEDocument getAveDocument() {
        return aveDocument;
    }

    public void setAveDocument(final AVEDocument aveDocument) {
        this.aveDocument = aveDocument;
    }

    /**
     * Subclasses supply the index that onPageTouched records.
     */
    public abstract int getCurrentArticleIndex();

    public abstract int getCurrentPageIndex();

}
