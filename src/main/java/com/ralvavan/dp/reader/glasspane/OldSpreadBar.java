/*
 * Builds the bottom spread navigation bar the first time createView runs and returns that same
 * view on every later call and from getView2. Scroll direction changes are passed on to the bar.
 * The first fullscreen change asks the bar to lay itself out again, and later fullscreen changes
 * do not. Theme changes leave the bar as it is.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadNavigationBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.gui.ExtendedBarDescription;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.DensityUtils;

import java.util.List;

/**
 * Bottom bar showing the spread list of the document.
 */
@Deprecated
public class OldSpreadBar extends Glasspane.PaneBar {

    /**
     * Null until createView runs; onScrollChanged and onFullscreenChanged use it without a null
     * check, so createView must be called before them.
     */
    protected SpreadNavigationBar spreadBar;
    /**
     * Becomes true after the first fullscreen change so that requestLayout is issued only once.
     */
    protected boolean layoutDone;

    @SuppressWarnings("deprecation")
    public OldSpreadBar(@NonNull Glasspane glasspane) {
        super(glasspane, 2, 0);
    }

    @Override
    @NonNull
    public View createView(
            @NonNull Context context,
            @Nullable String documentViewKey,
            @NonNull AVEDocument document,
            @Nullable List<PageMetadata> pages,
            @NonNull ReaderView readerView) {
        // Because the bar is kept, the document, pages and reader view passed to later calls are
        // ignored.
        if (spreadBar == null) {
            // The browse bar description is cast to ExtendedBarDescription and may be null; the
            // height below handles the null case.
            final ExtendedBarDescription barDescription = (ExtendedBarDescription) document.getLayoutDescription(context).getBrowseBar();

            spreadBar = new SpreadNavigationBar(context, document, barDescription, document.isRightToLeft()) {

                // Skips SpreadNavigationBar's own attach handling
                @SuppressWarnings("deprecation")
                @Override
                protected void onAttachedToWindow() {
                    superclassOnAttachedToWindow();
                }
            };
            // The description's bar height in dp, or 44 dp when there is no description, converted
            // to pixels.
            int height = DensityUtils.dpToPx(barDescription != null ? barDescription.getBarHeight() : 44);
            // Width -1 is the MATCH_PARENT value, the height is given as an exact MeasureSpec, and
            // the bar is stacked on the bottom side.
            spreadBar.setLayoutParams(new StackLayout.StackLayoutParams(-1, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY), StackLayout.StackLayoutParams.StackSide.BOTTOM));
            // The context must be a ReaderActivity, or this cast throws ClassCastException.
            spreadBar.setBrowseBarListener((ReaderActivity) context);
        }
        return spreadBar;
    }

    @Override
    @NonNull
    public View getView2() {
        return spreadBar;
    }

    @Override
    public void onScrollChanged(int direction, int lock, int scrollTo) {
        // Only the direction is passed on to the bar.
        spreadBar.updateScroll(direction);
    }

    // Requests a layout of the spread bar once, the first time the fullscreen state changes
    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        super.onFullscreenChanged(isFullscreen);
        if (!layoutDone) {
            spreadBar.requestLayout();
            layoutDone = true;
        }
    }

    /**
     * The theme is not applied to this bar.
     */
    @Override
    public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
    }
}
