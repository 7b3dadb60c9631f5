/*
 * Plays a scroll animation, which the user cannot touch, through a document's pages from a start
 * position to an end position. The constructor turns page, spread and sub-page indexes into two
 * Position values. PageAdapter walks between them with PositionIterator, which skips the middle of
 * ranges wider than six steps, and builds one PageItem per step. onMeasure fits the pager to the
 * item picked by getCenterItem and may set pageOffset, which getStartOffset and getEndOffset then
 * apply to their item offsets. The first onLayout jumps to the start offset; 50 ms later, if a
 * listener is set, it smooth-scrolls to the end offset and reports start and end to that listener.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.framework.utils.view.LayoutDirectionCompat;
import com.ralvavan.framework.utils.widgets.directionalpager.DirectionalPager;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.crypto.AESSimpleDraweeView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * @hide
 */
@SuppressLint("ViewConstructor")
public class SpreadPager extends DirectionalPager {

    /**
     * Built once in the constructor and read by onMeasure and onLayout; every offset and size
     * decision goes through it.
     */
    PageAdapter adapter;
    AVEDocument document;
    /**
     * Guards onLayout so the jump to the start and the delayed animation are set up only on the
     * first layout pass.
     */
    boolean initialized = false;
    /**
     * Read inside the delayed runnable, not when onLayout runs. If it is still null 50 ms after
     * the first layout, the pager stays at the start offset and no animation plays.
     */
    Animation.AnimationListener listener;
    int startIndex;
    /**
     * True when the start position lies after the end position by distanceTo. The items are always
     * stored in ascending order, so this flag swaps which end of the list the animation starts
     * from.
     */
    boolean reversed = false;

    /**
     * -1 means unset. onMeasure sets it only when a single sub-page must be centred inside a
     * spread that is wider than the view.
     */
    int pageOffset = -1;

    @SuppressLint("NewApi")
    public SpreadPager(Context mContext, AVEDocument document, int startPage, int startSpread, int startIndex, int endPage, int endSpread, int endIndex) {
        super(mContext);
        setRecycleBin(new RecycleBin());
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The axis is chosen by page number alone: moving between spreads of one page scrolls
        // vertically, and moving across pages scrolls horizontally.
        setOrientation(startPage == endPage ? Orientation.VERTICAL : Orientation.HORIZONTAL, false, false);
        setCellSpacing(4);
        // Scrolling is driven only by code; onTouchEvent also swallows every touch.
        setScrollEnabled(false);
        // The scroller is replaced so that the later smooth scroll eases in and eases out.
        scroller = new OverScroller(mContext,new AccelerateDecelerateInterpolator());
        // The field keeps the value exactly as passed, before -1 is mapped to 0 below.
        this.startIndex = startIndex;
        this.document = document;

        // -1 selects the first spread of the end page.
        endSpread = endSpread == -1 ? 0 : endSpread;
        // The end page is loaded only to learn how many sub-pages it has, which sets the default
        // end sub-page.
        Page end = document.getArticlePage(mContext, endPage, endSpread);

        startIndex = startIndex == -1 ? 0 : startIndex;
        // For a real spread (more than one sub-page) this is the index of its last sub-page, else
        // 0.
        int lastSubPage = isSpread(end)
                ? ((Spread) end).getPages().size() - 1
                : 0;

        // The default end sub-page depends on reading direction and on travel direction. For
        // example, with endPage 2 on a two-page spread and startPage 5: left-to-right gives 1,
        // right-to-left gives 0. For a forward move the two results swap.
        if (document.isRightToLeft()) {
            lastSubPage = startPage > endPage ? 0 : lastSubPage;
        } else {
            lastSubPage = startPage > endPage ? lastSubPage : 0;
        }
        // An explicit endIndex always overrides the default computed above.
        endIndex = endIndex == -1 ? lastSubPage : endIndex;

        Position start = new Position(startPage, startSpread, startIndex);
        Position endPosition = new Position(endPage, endSpread, endIndex);
        // For example, start (5,0,0) and end (2,0,1) give 3,000,000 - 1 > 0, so reversed is true.
        reversed = start.distanceTo(endPosition) > 0;
        setLayoutDirectionCompat(document.isRightToLeft() ? LayoutDirectionCompat.Directions.RTL : LayoutDirectionCompat.Directions.LTR);
        // The adapter's reverse argument is the reading direction, not the reversed field; it
        // reaches PositionIterator as its reverse flag.
        setAdapter(adapter = new PageAdapter(start, endPosition, document.isRightToLeft()));
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        // Returning true consumes every event, so the user cannot drag the pager during the
        // animation.
        return true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // The pager is always measured at exactly the size it was offered.
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec
                (heightSize, MeasureSpec.EXACTLY));

        PageItem item = adapter.getCenterItem();
        // The fit is based on the spread when the item shows a sub-page of one, so a spread's
        // proportions drive the layout.
        Constants.Size size = item.spread != null ? item.spread.getSize() : item.page.getSize();
        float hRatio = (float) (widthSize / size.width);
        float vRatio = (float) (heightSize / size.height);
        // The smaller ratio fits the whole item inside the view. For example, a 1000x800 view and
        // a 500x800 item give hRatio 2 and vRatio 1; with ratio 1 the item is drawn at 500x800.
        float ratio = Math.min(vRatio, hRatio);
        int dWidth = (int) ((float) size.width * ratio);
        int dHeight = (int) ((float) size.height * ratio);

        boolean setPadding = true;

        // This path applies only to items that carry both a sub-page and its spread. Widths use
        // vRatio, that is, they are scaled to fill the height.
        if (item.spread != null && item.page != null) { // if landscape, pad page to make it look like real spread
            int pageWidth = (int) (item.page.getSize().width * vRatio);
            int spreadWidth = (int) (item.spread.getSize().width * vRatio);
            // When the full spread would overflow the width but one sub-page fits, that sub-page
            // is centred instead of padding. For example, width 1000, page 600 and spread 1200
            // give pageOffset 200 and cell ratio 0.6.
            if (widthSize > 0 && spreadWidth > widthSize && pageWidth < widthSize) {
                pageOffset = (widthSize - pageWidth) / 2;
                setCellRatio((float) pageWidth / (float) widthSize);
                setPadding = false;
            }
        }


        if (setPadding) {
            // The item is centred along the axis where it leaves room: 500 wide in 1000 gives 250
            // on each side; otherwise the spare height is split top and bottom.
            if (dWidth <= widthSize) {
                int sideOffset = (widthSize - dWidth) / 2;
                setPadding(sideOffset, 0, sideOffset, 0);
            } else {
                int ofs = (heightSize - dHeight) / 2;
                setPadding(0, ofs, 0, ofs);
            }
        }


    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!initialized) {
            // The jump happens without animation, so the first frame drawn already shows the start
            // item.
            scrollToOffset(adapter.getStartOffset());
            // The animation is posted 50 ms after the first layout, not started during layout.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The settings' background colour is shown only while the animation runs;
                        // the end callback sets it back to transparent.
                        setBackgroundColor(document.getSettings().getBackgroundColor());
                        if (listener != null) {
                            listener.onAnimationStart(null);
                            // The duration grows with the number of items at 100 ms each; for
                            // example, 7 items take 700 ms.
                            smoothScrollToOffset(adapter.getEndOffset(), getAdapter().getCount() * 100, new Runnable() {
                                @Override
                                public void run() {
                                    setBackgroundColor(Color.TRANSPARENT);
                                    if (listener != null) {
                                        listener.onAnimationEnd(null);
                                    }
                                }
                            });
                        }
                       } catch (NullPointerException e) {
                        if (ReaderConfig.experimentalFeatures) {
                            throw e;
                        } else {
                            e.printStackTrace();
                        }
                    }
                }
            }, 50);
            // This is set right after posting, so later layout passes neither jump back nor post a
            // second animation.
            initialized = true;
        }


    }

    /**
     * @ExclureDoc
     */
    interface ItemBinder {
        /**
         * PageView and SpreadView implement this; getView casts whichever view it uses to this
         * type.
         */
        void bind(PageItem item);
    }

    /**
     * @ExclureDoc
     */
    static class PageItem {
        /**
         * @ExclureDoc
         */
        Page page;
        /**
         * @ExclureDoc
         */
        Spread spread;

        /**
         * @ExclureDoc
         */
        public PageItem(Page page, Spread spread) {
            // page is the image to show. spread is set only when page is one sub-page of that
            // spread, as built by resolveItem in portrait; otherwise it is null.
            this.page = page;
            this.spread = spread;
        }
    }

    /**
     * @ExclureDoc
     */
    protected class Position implements Comparable {

        /**
         * These three indexes address a sub-page inside a spread inside a page, and distanceTo
         * orders them in that priority.
         */
        int subPageIndex;
        int pageNumber = 0;
        int spreadIndex = 0;

        /**
         * @ExclureDoc
         */
        public Position(int pageNumber, int spreadIndex, int subPageIndex) {
            this.pageNumber = pageNumber;
            this.spreadIndex = spreadIndex;
            this.subPageIndex = subPageIndex;
        }

        /**
         * @ExclureDoc
         */
        public int distanceTo(@NonNull Position o) {
            // This is a weighted difference, so its sign gives a lexicographic order only while
            // spread and sub-page differences stay below 1000. For example, (3,2,1) against
            // (1,5,0) gives 2,000,000 - 3,000 + 1 = 1,997,001, so (3,2,1) comes later.
            return (pageNumber - o.pageNumber) * 1000000 + (spreadIndex - o.spreadIndex) * 1000 + (subPageIndex - o.subPageIndex);
        }

        /**
         * @ExclureDoc
         */
        public PageItem resolveItem(boolean portrait) {
            // The page is loaded fresh on every call; no result is cached.
            Page page = document.getArticlePage(getContext(), pageNumber, spreadIndex);

            PageItem item;
            // In landscape, and for anything that is not a real spread, the whole page becomes the
            // item.
            if (!portrait || !isSpread(page)) {
                item = new PageItem(page, null);
            } else {
                Spread theSpread = (Spread) page;
                if (!theSpread.getPages().isEmpty()) {
                    // subPageIndex must be a valid index into the spread's pages; the spread is
                    // kept beside the sub-page for PageView and onMeasure.
                    item = new PageItem(theSpread.getPages().get(subPageIndex), theSpread);
                } else {
                    item = new PageItem(theSpread, null);
                }
            }

            return item;
        }

        /**
         * @ExclureDoc
         */
        public Position copy() {
            // PositionIterator mutates its current position, so it works on this copy and leaves
            // start unchanged.
            return new Position(pageNumber, spreadIndex, subPageIndex);
        }

        @Override
        public int compareTo(@NonNull Object o) {
            // The sign of the weighted distance is the ordering. Passing anything other than a
            // Position throws ClassCastException from the cast.
            return distanceTo((Position) o);
        }

        @Override
        public Object clone() {
            return copy();
        }

        @Override
        public String toString() {
            return "Position[" + pageNumber + ", " + spreadIndex + ", " + subPageIndex + "]";
        }

    }

    /**
     * @ExclureDoc
     */
    private class PageAdapter extends BaseAdapter {

        List<PageItem> items = new ArrayList<>();
        boolean multiPage;

        public PageAdapter(Position start, Position end, boolean reverse) {
            // Orientation is read once; the item list does not follow a later rotation.
            boolean portrait = DeviceUtils.isInPortrait(SpreadPager.this.getContext());
            // A label is a file path for the thumbnail or preview. String.valueOf turns a null
            // label into "null", which has no semicolon, so a missing label counts as false.
            multiPage =!portrait&&(String.valueOf(getLabel(start.resolveItem(false).page)).contains(";")
                    || String.valueOf(getLabel(end.resolveItem(false).page)).contains(";"));

            // The iterator works on an ascending copy of the range, so items are stored in
            // document order whatever the direction of travel.
            PositionIterator iterator = new PositionIterator(start, end, portrait, reverse);
            while (iterator.hasNext()) {
                PageItem item = iterator.advance();
                items.add(item);
                String label = getLabel(item.page);
                // Unlike the endpoint check above, this check also runs in portrait, so a
                // semicolon in any item's label turns on SpreadView.
                multiPage |= label != null && label.contains(";");
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // PageItem does not override hashCode here, so ids are identity based and differ for
            // each adapter instance.
            return items.get(i).hashCode();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            PageItem item = (PageItem) getItem(i);
            // multiPage is fixed once the constructor ends, so each view this adapter creates is
            // of the same type.
            if (convertView == null) {
                convertView = multiPage
                        ? new SpreadView(getContext())
                        : new PageView(getContext());
            }
            ((ItemBinder) convertView).bind(item);
            return convertView;
        }

        public int getStartOffset() {
            // The animation starts from the item where the original start position landed in the
            // ascending list.
            int item = reversed ? getCount() - 1 : 0;
            int self = getItemOffset(item);

            if (pageOffset != -1) {
                PageItem i = (PageItem) this.getItem(item);
                // When onMeasure centred a sub-page and the start item is a sub-page of a real
                // spread, the offset is moved by pageOffset. For example, self 3000 with
                // pageOffset 200 gives 3200 for render index 0 and 2800 otherwise.
                if(getCenterItem().spread != null && isSpread(i.spread)) {
                    boolean isLeft = i.page.getRenderIndex() ==0;
                    return isLeft ? self + pageOffset : self - pageOffset;
                }
            }
            return self;

        }

        /**
         * Get the position of the last element, where the opening animation ends.
         *
         * @return The position of the last element
         */
        public int getEndOffset() {
            // This mirrors getStartOffset: the last item unless reversed. Here render index 1
            // subtracts pageOffset and any other index adds it.
            int item = reversed ? 0 : getCount() - 1;
            int self = getItemOffset(item);

            if (pageOffset != -1) {
                PageItem i = (PageItem) this.getItem(item);
                if(getCenterItem() !=null && isSpread(i.spread)) {
                    boolean isLeft = i.page.getRenderIndex() ==1;
                    return isLeft ? self - pageOffset : self + pageOffset;
                }
            }
            return self;
        }

        /**
         * Returns the first item tied to a real spread, checking the first and last items before
         * the inner ones, and falls back to the first item. The list must hold at least one item.
         */
        public PageItem getCenterItem() {
            PageItem first = (PageItem) getItem(0);
            PageItem last = (PageItem) getItem(getCount() - 1);

            if (first.spread != null && isSpread(first.spread)) return first;
            if (last.spread != null && isSpread(last.spread)) return last;
            if (isSpread(first.page)) return first;
            if (isSpread(last.page)) return last;

            for (int i = 1, size = getCount(); i < size - 2; i++) {
                PageItem result = (PageItem) getItem(i);
                if(result.spread !=null && isSpread(result.spread) || isSpread(result.page ))
                    return result;
            }

            return first;
        }

    }


    /**
     * @ExclureDoc
     */
    protected static class PageView extends AESSimpleDraweeView implements ItemBinder {


        /**
         * Holds the most recently bound item.
         */
        PageItem item2;

        /**
         * The scale type chosen at construction; bind restores it before any spread-specific
         * change.
         */
        ScalingUtils.ScaleType baseScaleType;



        /**
         * FILL and CENTER both map to FIT_CENTER, and END and START keep their side, so
         * SpreadView's two halves meet in the middle.
         */
        ScalingUtils.ScaleType toScaleType(Matrix.ScaleToFit scale) {
            switch (scale) {
                case FILL:
                case CENTER:
                    return ScalingUtils.ScaleType.FIT_CENTER;
                case END:
                    return ScalingUtils.ScaleType.FIT_END;
                case START:
                    return ScalingUtils.ScaleType.FIT_START;
            }

            return ScalingUtils.ScaleType.FIT_CENTER;
        }

        /**
         * @ExclureDoc
         */
        public PageView(Context context) {
            // Without a scale, the image is centred with FIT_CENTER.
            this(context, null);
        }

        /**
         * @ExclureDoc
         */
        public PageView(Context context, Matrix.ScaleToFit scale) {
            super(context);
            GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(context.getResources());
            ScalingUtils.ScaleType scaleType;
            if (scale != null) {
                scaleType = toScaleType(scale);
            } else {
                scaleType = ScalingUtils.ScaleType.FIT_CENTER;
            }

            baseScaleType = scaleType;
            // A fade duration of 0 makes each image appear at once, with no fade, during the short
            // animation.
            final GenericDraweeHierarchy genericDraweeHierarchy = hierarchyBuilder.setFadeDuration(0).setActualImageScaleType(scaleType).build();
            setHierarchy(genericDraweeHierarchy);
        }

        /**
         * @ExclureDoc
         */
        @Override
        public void bind(PageItem item) {
            // Resets the scale type to the one set at construction, because a recycled view may
            // still hold FOCUS_CROP from an earlier spread.
            getHierarchy().setActualImageScaleType(baseScaleType);
            // The item is only stored here; the image shown depends on the label resolved below.
            this.item2 = item;

            String label = null;
            if (item.spread != null) {
                label = getLabel(item.spread);
                // If the spread has no label of its own, or its label contains a semicolon, the
                // sub-page's own image is shown instead of a crop.
                if (label == null || label.contains(";")) {
                    label = getLabel(item.page);
                } else {
                    getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
                    // The spread image is cropped around one slot, with the returned int used as
                    // the slot index. With p = 1 / number of sub-pages, the focus x is the slot's
                    // centre: two sub-pages and slot 1 give 0.25 + 0.5 = 0.75.
                    int pageRatio = item.spread.setOptionsFrom(item.page);
                    float p = 1.f / item.spread.getPages().size();
                    getHierarchy().setActualImageFocusPoint(new PointF(p / 2.f + (pageRatio * p), 0.5f));
                }
            } else {
                label = getLabel(item.page);
            }

            if (!TextUtils.isEmpty(label)) {
                // The label is read as a local file path; a null or empty label clears the image.
                setImageURI(Uri.fromFile(new File(label)));
            } else {
                setImageURI((Uri) null);
            }
        }

    }

    /**
     * @ExclureDoc
     */
    protected static class SpreadView extends LinearLayout implements ItemBinder {

        /**
         * @ExclureDoc
         */
        public SpreadView(Context context) {
            super(context);
            // Child pages are centred inside the row.
            setGravity(Gravity.CENTER);
        }

        /**
         * @ExclureDoc
         */
        @Override
        public void bind(PageItem item) {
            // A page that is not a Spread is shown as a single sub-page.
            List<Page> pages = item.page instanceof Spread
                    ? ((Spread) item.page).getPages()
                    : Collections.singletonList(item.page);
            // Children are only ever added, never removed, and each keeps the scale type it was
            // created with. With two or more sub-pages, the first aligns to its end and the rest
            // to their start, so the halves meet in the middle.
            for (int i = getChildCount(); i < pages.size(); ++i) {
                Matrix.ScaleToFit scale = pages.size() > 1
                        ? i == 0 ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.START
                        : Matrix.ScaleToFit.CENTER;

                PageView view = new PageView(getContext(), scale);
                // Weight 1 gives each visible sub-page an equal share of the width.
                view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                addView(view);
            }
            // Surplus children left from a larger spread are hidden rather than removed.
            for (int i = pages.size(); i < getChildCount(); ++i) {
                getChildAt(i).setVisibility(GONE);
            }
            for (int i = 0; i < pages.size(); ++i) {
                // Each sub-page is wrapped with no spread, so PageView shows its whole image
                // without a crop.
                getChildAt(i).setVisibility(VISIBLE);
                ((PageView) getChildAt(i)).bind(new PageItem(pages.get(i), null));
            }
        }

    }

    /**
     * @ExclureDoc
     */
    protected class PositionIterator implements Iterator {

        /**
         * Here reverse is the reading direction (right-to-left), passed through from PageAdapter.
         */
        boolean reverse;
        boolean portrait;
        Position current;
        Position start;
        Position end;
        boolean swapped;


        /**
         * @ExclureDoc
         */
        public PositionIterator(Position start, Position end, boolean portrait, boolean reverse) {
            // The bounds are stored in ascending order, so iteration always moves forward. Equal
            // positions take the else branch.
            if (start.distanceTo(end) < 0) {
                this.start = start;
                this.end = end;
            } else {
                this.end = start;
                this.start = end;
                this.swapped = true;
            }
            this.reverse = reverse;
            this.portrait = portrait;
            this.current = this.start.copy();
            // In portrait right-to-left reading, the check uses the constructor arguments, not the
            // ordered fields, and in both branches it tests the earlier position. If its sub-page
            // is 0 it is kept; otherwise current starts at the spread's last sub-page, for example
            // sub 1 of a two-page spread.
            if (portrait && reverse) {
                boolean forward = start.distanceTo(end) < 0;
                boolean startAtFirstSubPage = forward && (start.subPageIndex == 0);
                boolean endAtFirstSubPage = !forward && (end.subPageIndex == 0);

                // start point is last subpage index
                if (!startAtFirstSubPage && !endAtFirstSubPage) {
                    Page p = current.resolveItem(false).page;
                    if (isSpread(p)) {
                        current.subPageIndex = ((Spread) p).getPages().size() - 1;
                    }
                }
            }
        }

        private boolean isSameSection() {
            // When both bounds share a page number, iteration steps through spreads; otherwise it
            // steps through pages and sub-pages.
            return start.pageNumber == end.pageNumber;
        }

        /**
         * @ExclureDoc
         */
        public PageItem advance() {
            // The item at the current position is returned; the steps below only prepare the next
            // call.
            PageItem item = current.resolveItem(portrait);
            if (isSameSection()) {
                current.spreadIndex++;

                // Spans wider than six are shortened: after three steps the position jumps to
                // three before the end. For example, spreads 0 to 20 give 0, 1, 2, 17, 18, 19, 20.
                if (Math.abs(end.spreadIndex - start.spreadIndex) > 6 && Math.abs(current.spreadIndex - start.spreadIndex) == 3) {
                    current.spreadIndex = end.spreadIndex - 3;
                }
            } else {
                // In portrait left-to-right reading, sub-pages are visited in order, then the next
                // page is entered at sub-page 0.
                if (portrait && item.spread != null && !reverse) {
                    current.subPageIndex++;
                    if (current.subPageIndex >= item.spread.getPages().size()) {
                        current.pageNumber++;
                        current.subPageIndex = 0;
                    }
                }
                else if(portrait && item.spread != null && reverse){
                    // In portrait right-to-left reading, sub-pages count down; past 0, the next
                    // page is entered at its last sub-page, or 0 if it is not a real spread.
                    current.subPageIndex--;
                    if (current.subPageIndex < 0) {
                        current.pageNumber++;
                        current.subPageIndex = 0;
                        Page p = current.resolveItem(false).page;
                        if (isSpread(p)) {
                            current.subPageIndex = ((Spread) p).getPages().size() - 1;
                        }
                    }
                }
                else {
                    // In landscape, or for a whole page, the next page is entered at the last
                    // sub-page of a real spread.
                    current.pageNumber++;
                    current.subPageIndex = 0;
                    Page p = current.resolveItem(false).page;
                    if (isSpread(p)) {
                        current.subPageIndex = ((Spread) p).getPages().size() - 1;
                    }
                }

                // Long page ranges are shortened the same way: for pages 10 to 30, the position
                // jumps from 13 to 27.
                if (Math.abs(end.pageNumber - start.pageNumber) > 6 && Math.abs(current.pageNumber - start.pageNumber) == 3) {
                    current.pageNumber = end.pageNumber - 3;
                }

                // Pages before the end page are entered at spread 0; the end page is entered at
                // the end spread.
                if (current.pageNumber == end.pageNumber) {
                    current.spreadIndex = end.spreadIndex;
                } else {
                    current.spreadIndex = 0;
                }
            }
            return item;
        }

        /**
         * @ExclureDoc
         */
        @Override
        public boolean hasNext() {
            // Iteration ends once the position has passed end. On the end page, portrait
            // right-to-left ends below end's sub-page, portrait left-to-right ends above it, and
            // landscape ends after that page.
            boolean result = true;
            if (isSameSection()) {
                if (current.spreadIndex > end.spreadIndex) result = false;
            } else {
                if(portrait && reverse){
                    if(current.pageNumber == end.pageNumber) {
                        if (current.subPageIndex < end.subPageIndex) result = false;
                    }
                    else if (current.pageNumber > end.pageNumber) result = false;
                }
                else if (portrait) {
                    if (current.pageNumber == end.pageNumber) {
                        if (current.subPageIndex > end.subPageIndex) result = false;
                    } else if (current.pageNumber > end.pageNumber) result = false;
                } else {
                    if (current.pageNumber > end.pageNumber) result = false;
                }
            }
            return result;
        }

        /**
         * @ExclureDoc
         */
        @Override
        public void remove() {
            // Items come from the document model, so removal is refused.
            throw new UnsupportedOperationException("You can't delete page from the model with this iterator..");
        }

        @Override
        public Object next() {
            // Delegates to advance, so each call also moves the position forward.
            return advance();
        }
    }


    /**
     * Get the preview path for a page: its thumbnail, or its preview when there is no thumbnail.
     * @param page the page, may be null
     * @return The path of the cached preview, or null
     */
    private static String getLabel(Page page){
        // Returns null for a null page; otherwise the thumbnail, falling back to the preview when
        // the thumbnail is empty.
        String ret = null;
        if(page !=null){
            ret = page.getThumbnail();
            if(TextUtils.isEmpty(ret)){
                ret = page.getPreview();
            }
        }
        return ret;
    }

    /**
     * Check if a page has to be considered as a spread.
     * @param page the page to test
     * @return true if the page is a spread of more than one page, false  otherwise.
     */
    private static boolean isSpread(Page page){

        // A Spread holding one sub-page or none is treated as a plain page everywhere this check
        // is used.
        return page instanceof Spread && ((Spread) page).getPages().size()>1;
    }

}
