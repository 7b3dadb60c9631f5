/*
 * Positions section headers that stick to the top of a RecyclerView. The views are placed by a
 * StickyHeaderCallback, not drawn here. A StickyHeaderAdapter gives a string id for each adapter
 * position, and an item starts a section when its id differs from the item one row above.
 * getItemOffsets makes room above those items using holders that getHeaderViewHolder creates,
 * binds, measures and caches per id. Each onDrawOver pass recomputes the header y values through
 * updateHeaders and reports them.
 */
package com.ralvavan.storekit.view.itemdecoration.sticky;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Keyed by header id, so all positions with one id share a holder, bound with the data of the
     * position that created it.
     */
    private Map<String, RecyclerView.ViewHolder> headerCache;
    private StickyHeaderAdapter headerAdapter;
    private List<RecyclerView.ViewHolder> displayedHeaders = new ArrayList<>();
    private StickyHeaderCallback callback;

    public StickyHeaderDecoration() {
        this.headerCache = new HashMap<>();
    }

    public StickyHeaderDecoration(StickyHeaderAdapter listener) {
        this.headerAdapter = listener;
        this.headerCache = new HashMap<>();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        int headerOffset = 0;

        // Section-starting items get a top inset equal to the header height, for example 80 px for
        // an 80 px header; other items get none.
        if (position != RecyclerView.NO_POSITION && isHeaderPosition(parent, position)) {
            RecyclerView.ViewHolder holder = getHeaderViewHolder(parent, position);
            headerOffset = holder.itemView.getMeasuredHeight();
        }

        outRect.set(0, headerOffset, 0, 0);

    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        updateHeaders(parent, state);
    }

    public RecyclerView.ViewHolder getHeaderViewHolder(RecyclerView parent, int position) {

        String headerId = "" + headerAdapter.getHeaderId(position);
        RecyclerView.ViewHolder holder;
        if (headerId == null || !headerCache.containsKey(headerId)) {
            holder = headerAdapter.createHeaderViewHolder(parent, position);

            View header = holder.itemView;
            headerAdapter.bindHeaderViewHolder(holder, position);

            // Width is the list width minus padding, and height is left free. Without layout
            // params both specs stay 0, which is an unspecified spec, so the header takes its
            // content size.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

            int childWidth = 0;
            int childHeight = 0;
            if (header.getLayoutParams() != null) {
                childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
                childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
            }

            header.measure(childWidth, childHeight);

            headerCache.put(headerId, holder);
        } else {
            holder = headerCache.get(headerId);
        }
        return holder;
    }

    public void updateHeaders(RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        displayedHeaders.clear();
        for (int layoutPos = 0; layoutPos < childCount; layoutPos++) {
            View child = parent.getChildAt(layoutPos);

            int adapterPos = parent.getChildAdapterPosition(child);
            // Children that are being removed or are not yet laid out report NO_POSITION (-1) and
            // get no header.
            if (adapterPos == -1) {
                continue; // child has no adapter position
            }

            // Called for every child, so a holder is cached for each id on screen, not only for
            // section starts.
            RecyclerView.ViewHolder header = getHeaderViewHolder(parent, adapterPos);
            boolean isNewHeader = header != null && isHeaderPosition(parent, adapterPos) && !displayedHeaders.contains(header);

            // The top child always gets the sticky header, even in the middle of a section; later
            // children get one only when they start a section not yet reported in this pass.
            if (layoutPos == 0 || isNewHeader) {
                displayedHeaders.add(header);
                View view = header.itemView;
                int headerY = calculateHeaderY(parent, child, view, adapterPos, layoutPos);
                if (callback != null) {
                    callback.onHeaderPositioned(view, 0, headerY);
                }
            }
        }
        if (callback != null) {
            List<View> headerViews = new ArrayList<>();
            for (RecyclerView.ViewHolder holder : displayedHeaders) {
                if (holder.itemView != null) {
                    headerViews.add(holder.itemView);
                }
            }
            callback.onHeadersUpdated(headerViews);
        }
    }

    public int calculateHeaderY(RecyclerView parent, View child, View header, int adapterPos, int layoutPos) {
        int headerMarginTop = 0;
        if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams childMargins = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            headerMarginTop = childMargins.topMargin;
        }
        // The header sits right above its item: child top 300, header height 80 and top margin 8
        // give y 212.
        int headerHeight = child.getTop() - header.getMeasuredHeight() - headerMarginTop;

        if (layoutPos == 0) {
            int count = parent.getChildCount();
            String currentId = headerAdapter.getHeaderId(adapterPos);
            // find next view with header and compute the offscreen push if needed
            for (int i = 1; i < count; i++) {
                int adapterPosHere = adapterPos + i;
                String nextId = headerAdapter.getHeaderId(adapterPosHere);
                if (currentId != null && nextId != null && !currentId.equalsIgnoreCase(nextId)) {

                    final int limit = 0;

                    // Child i - 1 is taken as the last item of the current section; its bottom
                    // decides how far the next section pushes the sticky header up.
                    View nextView = parent.getChildAt(i - 1);
                    int bottomMargin = headerMarginTop;
                    if (nextView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams nextViewLayoutParams = (ViewGroup.MarginLayoutParams) nextView.getLayoutParams();
                        bottomMargin = nextViewLayoutParams.bottomMargin;
                    }

                    int pushedY = nextView.getBottom() - (header.getMeasuredHeight() - bottomMargin);
                    // Bottom 50, height 80 and margin 0 give -30, so the header slides 30 px up.
                    if (pushedY < limit) {
                        return pushedY;
                    }
                    break;
                }
            }
            // Otherwise, or when no later id differs, the sticky header pins to 0 even when its
            // first child is scrolled above the top.
            headerHeight = Math.max(0, headerHeight);
        }

        return headerHeight;
    }

    public boolean isHeaderPosition(RecyclerView parent, int position) {
        int nbOfItemPerRow = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            // Items per row is the span count divided by the span size: span 3 and size 1 give 3
            // per row, so position 4 is compared with position 1, and every item in a section's
            // first row reports true.
            nbOfItemPerRow = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() / ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanSize(position);
        }

        // First-row items have no row above, so they start a section only if position 0 has an id.
        if (position - nbOfItemPerRow < 0) {
            return headerAdapter.getHeaderId(0) != null;
        }

        int previous = Math.max(0, position - nbOfItemPerRow);
        // Ids compare case-insensitively; a null id at this position never starts a section here.
        return headerAdapter.getHeaderId(position) != null && !headerAdapter.getHeaderId(position).equalsIgnoreCase(headerAdapter.getHeaderId(previous));
    }

    /**
     * Set the adapter that supplies the headers; a decoration built without one needs it before
     * it is attached to a list
     *
     * @param headerAdapter header adapter
     */
    public void setHeaderAdapter(StickyHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
    }

    /**
     * Set a callback
     *
     * @param callback callback
     */
    public void setCallback(StickyHeaderCallback callback) {
        this.callback = callback;
    }

    /**
     * Clear headers
     */
    public void clearHeaders() {
        // Only notifies the callback; the cache and the displayed headers are untouched.
        if (callback != null) {
            callback.onHeadersCleared();
        }
    }

    /**
     * Interface that represents a callback for headers
     */
    public interface StickyHeaderCallback {

        /**
         * Called when header are drawn
         *
         * @param headerViews header views
         */
        void onHeadersUpdated(List<View> headerViews);

        /**
         * Called when a header view has been positioned
         *
         * @param view header view
         * @param x    view x
         * @param yn   view y
         */
        void onHeaderPositioned(View view, int x, int yn);

        /**
         * Called when headers are cleared
         */
        void onHeadersCleared();
    }
}
