/*
 * Shows the reader's table of contents as a tree list in a sliding pane. createView builds the
 * pane once, wires a listener that moves the reader to the chosen location and hides the glasspane
 * bars, and attaches a root TocAdapter at level 0 that creates child adapters for nested entries.
 * The list's adapter is removed on a visibility change and restored from a cached copy on a
 * fullscreen change. onStateChanged and isShown need createView to have run first.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.widgets.treelist.AbstractTreeAdapter;
import com.ralvavan.framework.utils.widgets.treelist.FlattenedTreeAdapter;

import java.util.List;

/**
 * A Glasspane PaneBar wrapping the TocPane (Toc treelist and corresponding adapter)
 */
public class TocBar extends Glasspane.PaneBar {

    /**
     * The adapter the list exposes after setTreeAdapter, kept so it can be reattached after
     * onVisibilityChanged2 sets the list's adapter to null.
     */
    protected FlattenedTreeAdapter adapter;
    protected TocPane pane;

    public TocBar(final Glasspane glasspane) {
        super(glasspane, 3, 0);
    }

    @Override
    public @NonNull View createView(@NonNull Context context, String issue, @NonNull AVEDocument document, List<PageMetadata> visiblePagesMetadata, @NonNull final ReaderView readerView) {
        if (pane == null) {
            // The TOC is the one of the reader shown.
            List<TocContent> tocContents = document.getToc(readerView.getReaderId()).getChildren();

            pane = new TocPane(context, createLocationListener(context, issue, document, readerView));
            pane.tocList.setTreeAdapter(new TocAdapter(context, pane, tocContents));
            // The cast depends on getAdapter returning a FlattenedTreeAdapter once a tree adapter
            // is set.
            adapter = (FlattenedTreeAdapter) pane.tocList.getAdapter();

            pane.setLayoutParams(new StackLayout.StackLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,//width
                    42,
                    StackLayout.StackLayoutParams.StackSide.CONTENT)
            );
            // A 320 dp minimum width, converted to pixels for this screen.
            pane.setContentViewMinimumWidth(DensityUtils.dpToPx(320));
        }

        return pane;
    }

    @NonNull
    @Override
    public View getView2() {
        return pane;
    }

    @Override
    public void onVisibilityChanged2(boolean fullscreen) {
        if (pane != null) {
            // The adapter is removed along with closing; onFullscreenChanged restores it.
            pane.setState(false); //close panel
            pane.tocList.setAdapter(null);
        }
    }
    @Override
    public void onFullscreenChanged(boolean fullscreen) {
        if (pane != null) {
            // Reattaches the cached adapter; nothing happens before createView has built the pane.
            pane.tocList.setAdapter(adapter);
        }
    }

    @Override
    public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {

    }

    @Override
    public void onStateChanged(boolean open, boolean fadeInOut, Object data) {
        super.onStateChanged(open, fadeInOut, data);
        // Uses pane without a null check, so createView must have run.
        pane.setOpened(open, fadeInOut);
    }

    @Override
    public boolean isShown() {
        return pane.isShown();
    }

    /**
     * Interface used to notify a new Location has been selected by the user
     */
    public interface LocationListener2 {
        /**
         * Notify a new Location has been selected
         */
        void onLocationSelected(Location2 location);
    }

    /**
     * Null locations are ignored; otherwise the reader resolves the location with true as the
     * second argument, then every glasspane bar is hidden, including this one.
     */
    private LocationListener2 createLocationListener(final Context context, final String issue, final AVEDocument document, final ReaderView readerView) {

        return new LocationListener2() {
            @Override
            public void onLocationSelected(Location2 location) {
                if (location != null) {
                    readerView.resolveLocationIndices(location, true);
                    glasspane.hideAll();
                }
            }
        };
    }

    /**
     * Adapter for one list of TocContent at one depth; each entry's children get their own
     * TocAdapter one level deeper.
     */
    public static class TocAdapter extends AbstractTreeAdapter<TocContent> {
        protected Context context;
        protected TocPane pane;

        /**
         * Used for child adapters, which carry the recursion level handed in by
         * createChildAdapter.
         */
        TocAdapter(Context context, TocPane pane, List<TocContent> tocItems, int level) {
            super(context, tocItems, level);
            this.context = context;
            this.pane = pane;
        }

        /**
         * Root adapter at level 0 over the top-level TOC entries.
         */
        public TocAdapter(Context context, TocPane pane, List<TocContent> tocItems) {
            this(context, pane, tocItems, 0);
        }

        @Override
        public AbstractTreeAdapter<TocContent> createChildAdapter(int position, int recursiveLevel) {
            return new TocAdapter(context, pane, items.get(position).getChildren(), recursiveLevel);
        }

        @Override
        public View createView(int level, int position, View convertView, ViewGroup viewGroup) {
            // Recycled views are rebound; new ones are built as inner TocItemView instances of
            // this pane.
            if (convertView == null) {
                convertView = pane.new TocItemView(context);
            }
            ((TocPane.TocItemView) convertView).bind(items.get(position), level);
            return convertView;
        }
    }
}
