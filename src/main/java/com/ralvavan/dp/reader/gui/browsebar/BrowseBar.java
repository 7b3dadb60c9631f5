/*
 * Defines the abstract page-navigation bar, the listener interface through which a bar reads page
 * data and reports navigation, and the factory that picks a concrete bar from the document's
 * layout description. create() stores the description on the bar it builds. createLayoutParams()
 * reads the bar height and position from that description, so the description must be set before
 * layout parameters are requested. The listener is set separately and stays null until
 * setBrowseBarListener is called.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadNavigationBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.ExtendedBarDescription;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import java.util.Collection;
import java.util.List;

/**
 * Base of all the BrowseBar class.
 */
public abstract class BrowseBar extends RemoveableLinearLayout {

    // ===========================================================
    // Fields
    // ===========================================================

    protected BrowseBarDescription description;

    // ===========================================================
    // Abstract methods
    // ===========================================================

    public abstract void setCurrentPage(int pageIndex);

    /**
     * Null until setBrowseBarListener is called; no constructor assigns it.
     */
    protected BrowseBarListener listener;

    // ===========================================================
    // Constructors
    // ===========================================================

    /**
     * Constructor.
     * 
     * @param context
     */
    public BrowseBar(Context context) {
        // Only passes the context up; the description and listener are assigned later, by create()
        // or the setters.
        super(context);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public void setBrowseBarListener(BrowseBarListener pListener){
        // Replaces any earlier listener; passing null clears it.
        listener = pListener;
    }

    public BrowseBarListener getBrowseBarListener(){
        return listener;
    }

    // ===========================================================
    // Getters/Setters
    // ===========================================================

    public BrowseBarDescription getBrowseBarDescription() {
        return description;
    }

    public void setBrowseBarDescription(final BrowseBarDescription pDescription) {
        // Only stored here; layout parameters already created keep the old height and gravity
        // until createLayoutParams is called again.
        description = pDescription;
    }

    // ===========================================================
    // Inner classes and interfaces
    // ===========================================================

    public static interface BrowseBarListener {

        int getPageCount();

        int getCurrentPage();

        List<String> getPageIds();

        String getArticleId();

        Page getPage(int side, int pageNumber);

        Constants.Size getPageSize(int side, int pageNumber);

        Bitmap getPageBitmap(int pageNumber, int maxHeight);

        Bitmap getPageThumbnail(int pageNumber, float maxThumbSize);

        void onPageChanged(int pageNumber);

        void onPageTapped(int pageNumber);

        void onSearchResult(SearchResult pSearchResult);

        /**
         * The annotation and search bars pass false for the boolean, and the table of contents bar
         * passes true.
         */
        void onLocationSelected(Location2 pLocation, boolean pForceReload);

        void onDisplayStateChanged(DisplayStateType pStateType);

        void onActionsRequested(View pView, int pPageIndex, Collection<AveActionDescription> pActionDescriptions);

        String getPageTitle(int pageIndex);

        /**
         * A button of the bar was pressed: -1 previous page, -2 next page, -10 the page grid.
         */
        void onButtonClick(View button, int buttonId, Object data);
    }

    // ===========================================================
    // Static methods
    // ===========================================================

    /**
     * 
     * @param pContext
     * @param pDocument
     * @param pSimpleArticle
     * @return
     */
    public static BrowseBar create(Context pContext, AVEDocument pDocument, boolean pSimpleArticle) {

        BrowseBar browseBar = null;

        // Reads the browse-bar description from the document's layout for this context; a layout
        // without one falls back to a default ExtendedBarDescription, which yields a
        // SpreadNavigationBar.
        BrowseBarDescription description = pDocument.getLayoutDescription(pContext).getBrowseBar();

        if (description == null) {
            description = new ExtendedBarDescription();
        }

        if (description instanceof ExtendedBarDescription) {
            browseBar = new SpreadNavigationBar(pContext, pDocument, (ExtendedBarDescription) description, pSimpleArticle);
        }

        // The bar keeps the resolved description, including the default one, so createLayoutParams
        // can use it afterwards.
        browseBar.setBrowseBarDescription(description);

        return browseBar;
    }

    /**
     * Create layout parameter needed to display this BrowseBar
     *
     * @return Layout parameter
     */
    public FrameLayout.LayoutParams createLayoutParams() {

        // Takes the full parent width; the height comes from the description in dp and is
        // converted to pixels by DensityUtils.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            DensityUtils.dpToPx(description.getBarHeight()));

        // Determinate vertical alignment of the browse bar (0: bottom, 1: top)
        if (description.getPosition() == 0) {

            layoutParams.gravity = Gravity.BOTTOM;
        } else if (description.getPosition() == 1) {

            layoutParams.gravity = Gravity.TOP;
        }

        // A position other than 0 or 1 leaves the gravity that the LayoutParams constructor set.
        return layoutParams;
    }

    /**
     * Reset browse bar to initial state.
     */
    public void reset() {

    }
}
