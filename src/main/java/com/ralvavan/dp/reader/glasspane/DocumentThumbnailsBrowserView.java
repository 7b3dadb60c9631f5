/*
 * Shows a document's pages as thumbnails in a sliding bar that wraps a two-dimensional pager: each
 * pager position is a section (or, for short documents, one flattened entry) and its child cells
 * are that section's pages. init stores the implementation that supplies all data, then
 * buildContentView samples thumbnail sizes, configures the pager and adds the current-page
 * indicator, section labels and an optional seek bar. The adapter asks ThumbnailCellCache for
 * lazily built ThumbnailItem models and binds them into ThumbnailGroupView rows of ThumbnailCell
 * images. Selection changes reach those views through each item's observer set. Scroll events
 * store a shared scrollOffset that the indicator and label views use to draw in step with the
 * pager.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.view.LayoutDirectionCompat;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.framework.utils.widgets.directionalpager.Directional2DPager;
import com.ralvavan.framework.utils.widgets.directionalpager.DirectionalPager;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.crypto.AESSimpleDraweeView;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.observer.AFIObservable;
import com.ralvavan.utils.observer.AFIObserver;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Displays thumbnails of a document in a 2D pager implementation.<br/>
 */
@SuppressLint("ViewConstructor")
public class DocumentThumbnailsBrowserView extends SlidingView implements UserInterfaceService.ThemeListener, DirectionalPager.OnScrollChangeListener {
    /** The currently selected page (subpage if short document) **/
    private int selectedIndex;
    /**
     * Child cell within the selected position; stays 0 for short documents, where selectItem
     * flattens the subpage into selectedIndex.
     */
    private int selectedSubIndex;
    /** Last scroll seen in a scrolling event **/
    private int scrollOffset;
    /** Marker highlighting currently selected item **/
    private CurrentPageIndicator currentPageIndicator;
    /** Seekbar for seeking through big documents **/
    private SeekBar seekBar;
    /** Textview showing current position next to seekbar **/
    private TextView pageLabel;
    /** Format for position label **/
    private String positionFormat;
    /** The embedded 2d pager **/
    protected Directional2DPager pager;
    /** Width and height of page thumbnails **/
    protected float thumbWidth, thumbHeight;
    /** Cache for current models **/
    protected ThumbnailCellCache cellCache;

    /**
     * Source of every section count, page title, image path and navigation call; null until init
     * runs.
     */
    private DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation implementation;
    /** 2d pager adapter **/
    private ThumbnailAdapter adapter;
    /** View showing section titles **/
    private PageLabelView pageLabelView;

    /** Maximum number of pages in a section **/
    private int maxSpan;
    /** Corners to anchor badge **/
    HashMap<Integer, Corner> corners = new HashMap<Integer, Corner>() {{
        // Badge anchor by cell index: -1 is an unsplit page, 0 and 1 are the two halves of a
        // ';'-separated spread. Any other index maps to null, which applyCorner treats as TopLeft.
        put(-1, Corner.TopRight);
        put(0, Corner.TopLeft);
        put(1, Corner.TopRight);
    }};

    /**
     * Creates and binds the views displayed in the thumbnail pager<br/>
     *
     * @see DocumentThumbnailsBrowserView.ThumbnailItem
     */
    public interface DocumentThumbnailsBrowserItemInflater<T extends View & ThumbnailObserver> {
        /**
         * Creates and initializes a view ready to display an item<br/>
         *
         * @param parent The parent view
         * @param paneIndex The row to display
         * @param frameIndex The column to display
         * @return The view corresponding <code>paneIndex</code> position
         */
        T createView(ViewGroup parent, int paneIndex, int frameIndex);

        /**
         * Binds data to a view corresponding to the specified position and column
         *
         * @param view The view corresponding to the specified <code>paneIndex</code> position and <code>frameIndex</code> column
         * @param newModel The model containing data to display
         */
        void bindView(T view, ThumbnailItem newModel);
    }

    /**
     * Default inflater: every pager cell is a ThumbnailGroupView. The interface is used raw, so
     * bindView and createView receive plain Views, and bindView casts back to ThumbnailGroupView.
     */
    DocumentThumbnailsBrowserItemInflater itemInflater = new DocumentThumbnailsBrowserItemInflater() {
        @Override
        public void bindView(View view, ThumbnailItem item) {
            bindGroupView((ThumbnailGroupView) view, item);
        }

        @Override
        public View createView(ViewGroup group, int pageIndex, int frameIndex) {
            return createGroupView(group, pageIndex, frameIndex);
        }

        public ThumbnailGroupView createGroupView(ViewGroup group, int pageIndex, int frameIndex) {
            return new ThumbnailGroupView(group.getContext(), implementation);
        }

        public void bindGroupView(ThumbnailGroupView view, ThumbnailItem item) {
            view.bindItem(item);
        }
    };
    /** Ratio of each page row in the 2D view **/
    protected float childCellRatio = 0;
    /** Index to scroll to when layout completed **/
    private int pendingSelectedIndex = -1;
    /** State variable to know when pager has been layed out **/
    private boolean laidOut = false;
    /** Indicates that implementation has any section labels **/
    private boolean hasLabels = false;
    /** True if browser bar should appear at top of parent view **/
    private boolean atTop = false;
    /** State variable to know when user is dragging Seekbar **/
    private boolean seeking = false;
    /** Current layout direction **/
    protected LayoutDirectionCompat.Directions layoutDirection = LayoutDirectionCompat.Directions.LTR;
    /** Seekbar rendering toggle **/
    protected boolean showSeekBar = true;
    /** Page indicator rendering toggle **/
    protected boolean showIndicator = true;

    /**
     * Constructor<br/>
     * @see View#View(Context, AttributeSet, int)
     */
    public DocumentThumbnailsBrowserView(Context context, final AttributeSet attrs, final int defStyle) {
        // Leaves the view empty: implementation, cache, pager and adapter stay null until init is
        // called.
        super(context, attrs, defStyle);
    }

    /**
     * Constructor<br/>
     * @see View#View(Context)
     */
    public DocumentThumbnailsBrowserView(Context context) {
        this(context, null);
    }

    /**
     * Constructor<br/>
     * @see View#View(Context, AttributeSet)
     */
    public DocumentThumbnailsBrowserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Binds this view to an implementation<br/>
     * @param implementation Implementation to bind
     * @param atTop True if browser bar should appear at top of parent view
     * @param direction Layout direction
     */
    void init(final DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation implementation, boolean atTop, LayoutDirectionCompat.Directions direction) {
        // Fields are assigned before buildContentView because it reads atTop and layoutDirection
        // while it builds, and the cache must exist before the pager registers it as cell listener
        // and the adapter starts calling it.
        this.implementation = implementation;
        this.atTop = atTop;
        layoutDirection = direction;
        cellCache = new ThumbnailCellCache();
        buildContentView();
    }

    /**
     * Computes view content size (max span of all visible panes and page thumbnail dimensions)<br/>
     */
    private void computeThumbSizes() {
        // inJustDecodeBounds makes decodeStream fill only outWidth and outHeight, so samples are
        // measured without decoding whole bitmaps.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        int imageCount = 0, widthSum = 0, heightSum = 0;
        // maxSpan and hasLabels drive layout choices later (child ratio, the resize touch
        // listener, the label view), so the loops below visit every section, while image sampling
        // stops after the first ten.
        maxSpan = 0;

        // First sections
        int maxPrecomputeItems = Math.min(10, implementation.getSectionCount());
        for (int i = 0; i < maxPrecomputeItems; i++) {
            maxSpan = Math.max(implementation.getSectionPageCount(i), maxSpan);
            hasLabels = hasLabels || !TextUtils.isEmpty(implementation.getSectionTitle(i));
            try {
                InputStream stream;
                String thumbPath = implementation.getPageTitle(i, 0);
                // A ';' marks a two-image spread: only the first file is measured and its width
                // doubled, e.g. a 600x800 first image counts as 1200x800.
                if (thumbPath.contains(";")) {
                    thumbPath = thumbPath.substring(0, thumbPath.indexOf(';'));
                    stream = InputStreamFactory.getInstance().createInputStream(new File(thumbPath));
                    BitmapFactory.decodeStream(stream, null, options);
                    stream.close();
                    options.outWidth *= 2;
                } else {
                    stream = InputStreamFactory.getInstance().createInputStream(new File(thumbPath));
                    BitmapFactory.decodeStream(stream, null, options);
                    stream.close();
                }

                // Only images that decoded to a positive size enter the average, so unreadable
                // files do not drag it toward zero.
                if (options.outWidth > 0 && options.outHeight > 0) {
                    imageCount++;
                    widthSum += options.outWidth;
                    heightSum += options.outHeight;
                }
            } catch (Exception ignore) {
                // A sampling failure is logged and skipped; the remaining sections are still
                // measured.
                Log.d("DocThumbBrowser", "Can't get size of image: " + implementation.getPageTitle(i, 0));
                ignore.printStackTrace();
            }
        }

        // Ensure max span computed
        for (int i = maxPrecomputeItems; i < implementation.getSectionCount(); i++) {
            maxSpan = Math.max(implementation.getSectionPageCount(i), maxSpan);
            hasLabels = hasLabels || !TextUtils.isEmpty(implementation.getSectionTitle(i));
        }

        if (imageCount != 0) { // At least, one sample was read
            // Both sums are ints, so the average is truncated before it becomes a float: widths
            // 300 and 301 give 601 / 2 = 300.
            thumbWidth = widthSum / imageCount;
            thumbHeight = heightSum / imageCount;
        } else {
            // With no readable sample the thumbnail falls back to a 256 by 256 square.
            thumbHeight = thumbWidth = 256;
        }

        clampThumbHeight();
    }

    /**
     * Caps thumbHeight at 512 and scales thumbWidth by the same factor to keep the aspect ratio:
     * 400x1024 becomes 200x512, while 300x400 is left unchanged.
     */
    protected void clampThumbHeight() {
        // Limit dimensions to a fixed height
        float newHeight = Math.min(thumbHeight, 512);
        if (newHeight != thumbHeight) {
            thumbWidth *= newHeight / thumbHeight;
            thumbHeight = newHeight;
        }
    }

    /** Ratio of the thumbnail width to the display width **/
    private float computeCellRatio() { return 1.0f / (DeviceUtils.getDisplaySize(getContext()).x / thumbWidth); }

    /**
     * Gets the false ratio of a page since the 2D pager cells will resize depending on available browse bar size<br/>
     * We want to have a fixed sized cell when children count == 1, otherwise, spread available space conserving ratio
     */
    private float computeChildCellRatio(int currentHeight) { return maxSpan != 1 ? (1.0f / ((float) currentHeight / thumbHeight)) - 0.1f : 1; }

    /**
     * The extra 8 matches the pager's 8 px top padding, so a full thumbnail fits under it.
     */
    protected float getBrowserHeight() { return thumbHeight + 8; }

    @SuppressLint("NewApi")
    protected void buildContentView() {
        // The double-brace block runs inside an anonymous LinearLayout, so unqualified calls such
        // as setSlidingSide and setSizeRatio resolve to this SlidingView, while addView and
        // setOrientation act on the new layout.
        setContentView(new LinearLayout(getContext()) {{
            setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setOrientation(VERTICAL);

            setSlidingSide(atTop ? Gravity.TOP : Gravity.BOTTOM);
            setSizeRatio(1, 1);
            // Must run before the pager is configured, since the pager height and both cell ratios
            // are derived from thumbWidth, thumbHeight and maxSpan.
            computeThumbSizes();

            pager = (Directional2DPager) LayoutInflater.from(getContext()).inflate(R.layout.direction2dpager_with_scrollbars, this, false);
            pager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getBrowserHeight(), 1));
            pager.setLayoutDirectionCompat(layoutDirection);
            pager.setPadding(0, 8, 0, 0);
            pager.setCellRatio(computeCellRatio());
            pager.setCellSpacing(DensityUtils.dpToPx(8));
            pager.setSnapEnabled(true);
            pager.setFlingEnabled(true);
            pager.setEdgeEffectEnabled(true, false);
            pager.setScrollBarEnabled(DirectionalPager.Orientation.HORIZONTAL, true, false);
            // The first child ratio is computed against thumbHeight; onLayout later rescales it
            // once the pager's real height is known.
            childCellRatio = computeChildCellRatio((int) thumbHeight);
            pager.setChildrenCellRatio(childCellRatio);
            pager.setChildrenCellSpacing(DensityUtils.dpToPx(8));
            pager.setChildrenSnapEnabled(false);
            pager.setChildrenFlingEnabled(false);
            pager.setChildrenEdgeEffectEnabled(false, false);
            pager.setChildrenScrollBarEnabled(true, false);
            pager.setOnScrollChangeListener(DocumentThumbnailsBrowserView.this);
            pager.setOnCellChange2DListener(cellCache);
            // The adapter is created here, after the cache, because its getCellView reads items
            // from cellCache.
            pager.setAdapter(adapter = new ThumbnailAdapter());

            // The indicator is added only after pager is assigned, because its constructor calls
            // setSelectedPosition, which reads pager offsets.
            if (showIndicator) {
                currentPageIndicator = new CurrentPageIndicator(getContext());
                addView(currentPageIndicator);
            }

            if (hasLabels) {
                addView(pageLabelView=new PageLabelView(getContext()));
            }
            // Index 0 puts the pager above the indicator and labels for a top bar; -1 appends it
            // below them for a bottom bar.
            addView(pager, atTop ? 0 : -1);

            // Dragging resizes the pager only when sections hold several pages and the document is
            // not short, so there are extra page cells to reveal.
            if (maxSpan != 1 && !implementation.isShortDocument()) {
                setOnTouchListener(new OnTouchListener() {
                    float lastRawY = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean result = true;
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                lastRawY = event.getRawY();
                                break;

                            case MotionEvent.ACTION_MOVE:
                                int diff = (int) (event.getRawY() - lastRawY);
                                // The sign flips for a top bar so dragging away from the parent's
                                // edge always grows the pager: for a bottom bar, moving the finger
                                // up 40 px gives diff -40 and the height grows by 40.
                                diff = (atTop ? -1 : 1) * diff;

                                // The height never goes below getBrowserHeight, so shrinking stops
                                // at one thumbnail row.
                                int newHeight = (int) Math.max(pager.getHeight() - diff, getBrowserHeight());
                                pager.getLayoutParams().height = newHeight;
                                requestLayout();
                                // lastRawY advances on each move so every event applies only its
                                // own delta.
                                lastRawY = event.getRawY();
                                break;

                            default:
                                result = false;
                                break;
                        }

                        return result;
                    }
                });
            }

            // A seek bar with a position label is added only for more than 32 positions; it
            // replaces the pager's horizontal scroll bar, which is switched off below.
            if (showSeekBar && adapter.getRowCount() > 32) {
                positionFormat = getContext().getResources().getString(R.string.afdpreader_glasspane_page_position);
                addView(new LinearLayout(getContext()) {{
                    addView(pageLabel=new TextView(getContext()) {{
                        setMinEms(4);
                        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0) {{
                            setMargins(DensityUtils.dpToPx(2), 0, 0, 0);
                        }});
                        setGravity(Gravity.CENTER);
                    }});

                    addView(seekBar=new SeekBar(getContext()){{
                        // In right-to-left layouts the bar is rotated so progress runs the same
                        // way as the pager, and it is inserted first so it sits on the left side.
                        if (layoutDirection == LayoutDirectionCompat.Directions.RTL) {
                            setRotation(180);
                        }
                        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
                        // Progress runs 0..rowCount-1, one step per pager position, so progress
                        // maps directly to scrollToPosition.
                        setMax(adapter.getRowCount()-1);
                        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Only user drags scroll the pager; programmatic setProgress from
                                // onScrollChanged does not echo back into the pager.
                                if (fromUser) {
                                    pager.scrollToPosition(progress);
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                                // While seeking is true, onScrollChanged stops moving the thumb so
                                // the pager's scroll events do not fight the user's finger.
                                seeking = true;
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                seeking = false;
                            }
                        });
                    }}, layoutDirection == LayoutDirectionCompat.Directions.RTL ? 0 : -1);

                }}, atTop ? 0 : -1);
                pager.setScrollBarEnabled(DirectionalPager.Orientation.HORIZONTAL, false, false);
            }
        }});
    }

    // Layout management

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Selections made before the first layout are stored in pendingSelectedIndex; they are
        // applied here once pager offsets exist, then cleared with -1.
        laidOut = true;
        if (pendingSelectedIndex != -1) {
            pager.scrollToPosition(pendingSelectedIndex);
            if (currentPageIndicator != null) {
                currentPageIndicator.setSelectedPosition(pendingSelectedIndex);
            }
            pendingSelectedIndex = -1;
        }

        if (changed) {
            // childCellRatio of 0 means no ratio was computed yet, so it is derived from the
            // measured pager height. Otherwise the stored ratio is scaled by thumbHeight / height
            // to keep child cells the same size: ratio 0.9, thumb 200, height 400 gives 0.45.
            if (childCellRatio == 0) {
                childCellRatio = computeChildCellRatio(pager.getMeasuredHeight());
                pager.setChildrenCellRatio(childCellRatio);
                pager.setCellRatio(computeCellRatio());
            } else {
                pager.setChildrenCellRatio(childCellRatio * (thumbHeight / pager.getMeasuredHeight()));
            }

            // Calling onCellDetached re-marks the current selection on the cached items before the
            // adapter rebinds every cell.
            int[] selected = getSelectedItem();
            cellCache.onCellDetached(selected[0], selected[1], pager.getSelectedView());
            adapter.notifyDataSetChanged();
            if (currentPageIndicator != null) {
                currentPageIndicator.setSelectedPosition(selectedIndex);
            }
        }
    }

    public int[] getSelectedItem() {
        return new int[]{selectedIndex, selectedSubIndex};
    }

    /**
     * Already selected: only the selection mark is refreshed. Otherwise, in short documents the
     * section and subpage become one flat index: sections of 3 and 2 pages with index 2, subIndex
     * 1 give 3 + 2 + 1 = 6 and subIndex 0.
     */
    public void selectItem(int index, int subIndex, boolean animate) {
        int finalIndex = index;
        int finalSub = subIndex;
        if (selectedIndex == index && selectedSubIndex == subIndex) {
            subIndex = selectedSubIndex;
            finalIndex = index;
        } else {
            if (implementation.isShortDocument()) {
                // Calculate total index of subpage
                finalSub = 0;
                finalIndex = 0;
                if (index > 0) {
                    for (int i = index - 1; i >= 0; i--) {
                        finalIndex += implementation.getSectionPageCount(i);
                    }
                }

                finalIndex += subIndex;
            }

            // Before the first layout the pager cannot scroll, so only the index is stored for
            // onLayout; the subindex is not kept there.
            if (laidOut) {
                if (animate) {
                    pager.selectChildCell(finalIndex, finalSub);
                } else {
                    pager.selectChildCell(finalIndex, finalSub);
                }
            } else {
                pendingSelectedIndex = finalIndex;
            }

            if (currentPageIndicator != null) {
                currentPageIndicator.setSelectedPosition(finalIndex);
            }
            subIndex = finalSub;
            index = finalIndex;
            selectedSubIndex = finalSub;
            selectedIndex = finalIndex;
        }
        // Runs on both paths, so a repeated selection still re-notifies every cached item's
        // observers.
        cellCache.markSelected(index, subIndex);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sizes are resampled because the display width, and with it the cell ratio, can change
        // with orientation.
        computeThumbSizes();

        if (pager != null) {
            childCellRatio = computeChildCellRatio((int) thumbHeight);
            pager.setChildrenCellRatio(childCellRatio);
            pager.setCellRatio(computeCellRatio());

            // The pager is reset to one thumbnail row and the child ratio scaled to that height,
            // undoing any drag resize.
            int newHeight = (int) getBrowserHeight();
            pager.getLayoutParams().height = newHeight;
            pager.setChildrenCellRatio(childCellRatio * (thumbHeight / newHeight));
            requestLayout();
        }

        adapter.notifyDataSetChanged();
        pager.requestLayout();
    }

    public void setSpacing(int cellSpacing, int childSpacing, int velocity) {
        if (pager != null) {
            pager.setCellSpacing(cellSpacing);
            pager.setChildrenCellSpacing(childSpacing);
            pager.setVelocity(velocity);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // When the implementation disables the browse bar, every visibility request becomes GONE,
        // so callers cannot show it.
        if (!implementation.isBrowseBarEnabled()) {
            super.setVisibility(View.GONE);
        } else {
            super.setVisibility(visibility);
        }
    }

    public void setColors(@ColorInt int textColor, @ColorInt int primaryColor) {
        if (pageLabelView != null) {
            // Either view may be absent: labels exist only when a section has a title, the
            // indicator only when showIndicator was set.
            pageLabelView.labelPaint.setColor(textColor);
        }

        if (currentPageIndicator != null) {
            // SRC_ATOP tints the indicator bitmap's opaque pixels with the text color and keeps
            // its transparency.
            currentPageIndicator.indicatorPaint.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_ATOP));
        }
    }

    @Override
    public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
        // The bar takes the theme's primary color as background and its text color for labels and
        // indicator.
        setBackgroundColor(theme.getPrimaryColor());
        setColors(theme.getTextColor(), theme.getAccentColor());
        theme.applyTo(this);
    }

    /**
     * When asked, resizes the pager to the browser height and reselects the current pane<br/>
     *
     * @param relayout True to resize and reselect
     */
    public void refreshLayout(boolean relayout) {
        if (pager != null && relayout) {
            int newHeight = (int) getBrowserHeight();
            pager.getLayoutParams().height = newHeight;
            pager.setChildrenCellRatio(childCellRatio * (thumbHeight / newHeight));
            requestLayout();

            if (!implementation.isShortDocument()) {
                // Scroll each page back to its first cell
                for (int i = 0; i < pager.getChildCount(); i++) {
                    ((DirectionalPager) pager.getChildAt(i)).scrollToPosition(0);
                }
            }

            pager.selectChildCell(selectedIndex, selectedSubIndex);
            // Re-marks the selection so bound views refresh their selected state after the
            // relayout.
            cellCache.markSelected(selectedIndex, selectedSubIndex);
        }
    }

    @Override
    public void onScrollChanged(int position, int offset, DirectionalPager source) {
        // Stored for CurrentPageIndicator and PageLabelView, which subtract it in onDraw to follow
        // the scroll.
        scrollOffset = offset;
        if (currentPageIndicator != null) {
            currentPageIndicator.onScrollChanged(position, offset, source);
        }
        if (pageLabelView != null) {
            pageLabelView.onScrollChanged(position, offset, source);
        }
        if (seekBar != null) {
            // The label is 1-based against the total: position 0 of 40 positions fills the format
            // with 1 and 40.
            pageLabel.setText(String.format(positionFormat, Integer.valueOf(position + 1), Integer.valueOf(adapter.getRowCount())));
            if (!seeking) {
                seekBar.setProgress(position);
            }
        }
        getSelectedItem();
    }

    // OnCellChange2DListener
    public class ThumbnailCellCache implements Directional2DPager.OnCellChange2DListener {
        /**
         * Keyed by "page/subpage" strings such as "3/1"; entries are only added in this class, so
         * each position keeps one model across rebinds.
         */
        Map<String, ThumbnailItem> cache = new HashMap<>();

        /**
         * On a miss, short documents map the flat pager position to a section and page through
         * locate before the page data is read. The item stores those resolved indices, not the
         * pager position, while the key stays the pager position.
         */
        public ThumbnailItem getItem(int pageIndex, int subPageIndex) {
            String key = pageIndex + "/" + subPageIndex;
            ThumbnailItem thumb = cache.get(key);
            if (thumb == null) {
                int[] indices = new int[]{pageIndex, subPageIndex};
                if (implementation.isShortDocument()) {
                    indices = implementation.locate(pageIndex);
                }

                Page page = implementation.getPage(indices[0], indices[1]);
                String imagePath = implementation.getPageTitle(indices[0], indices[1]);
                // A composite page spans its child page count; any other page spans one cell,
                // which ThumbnailImageView uses to split touches.
                int span = implementation.isCompositePage(indices[0], indices[1]) ? implementation.getChildPageCount(indices[0], indices[1]) : 1;

                thumb = new ThumbnailItem();
                thumb.key = key;
                thumb.page = page;
                thumb.imagePath = imagePath;
                thumb.pageIndex = indices[0];
                thumb.subPageIndex = indices[1];
                thumb.cellSpan = span;
                thumb.owner = DocumentThumbnailsBrowserView.this;

                cache.put(key, thumb);
            }
            return thumb;
        }

        @Override
        public void onCellAttached(int position, int cellPosition, View view) {
            getSelectedItem();
        }

        @Override
        public void onCellDetached(int position, int cellPosition, View view) {
            // Whatever cell leaves, the current selection is re-marked so recycled views keep a
            // correct selected flag.
            int[] selectedItem = getSelectedItem();
            markSelected(selectedItem[0], selectedItem[1]);
        }

        /**
         * Marks one item selected and clears every other cached item, notifying each, so cost
         * grows with the number of cached items. getItem builds the item if needed, so the
         * selection is marked even before that cell is shown.
         */
        public void markSelected(int position, int subPosition) {
            ThumbnailItem newSelectedModel = getItem(position, subPosition);
            newSelectedModel.selected = true;
            newSelectedModel.notifyObservers();

            for (ThumbnailItem item : cache.values()) {
                if (item != newSelectedModel) {
                    item.selected = false;
                    item.notifyObservers();
                }
            }
        }
    }

    /** Cell showing one thumbnail image with its bookmark badge **/
    public class ThumbnailCell extends FrameLayout {
        /** Current bound item **/
        ThumbnailItem item;
        /** Current page corner anchor **/
        Corner corner;
        /** Current page thumbnail **/
        ThumbnailImageView imageView;
        /** Current page bookmark badge **/
        BookmarkBadge badge;
        /** Bookmark badge image file **/
        File file;

        /**
         * Repositions view with given parameters (allowing for bookmark badge to sit above ThumbnailImageView<br/>
         */
        public void setMarginsAndGravity(View view, int l, int t, int r, int b, int gravity) {
            // Only FrameLayout params carry gravity, so views with other layout params are left
            // untouched.
            if (view.getLayoutParams() instanceof  LayoutParams) {
                LayoutParams params = (LayoutParams) view.getLayoutParams();
                params.gravity = gravity;
                params.setMargins(l, t, r, b);
                view.requestLayout();
            }
        }

        /**
         * Re-measures and lays out at the current size and position without a full layout pass, so
         * a badge moved after an image loads takes effect at once.
         */
        private void relayoutView(View view) {
            view.measure(MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY));
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }

        public ThumbnailCell(Context context, DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation implementation) {
            super(context);
            addView(imageView = new ThumbnailImageView(context, implementation));
            addView(badge = new BookmarkBadge(context, implementation.getTheme()));
            // Once the final image is set its actual bounds are known; they are copied into the
            // item and the badge is re-anchored to the image corner instead of the cell corner.
            imageView.setListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String s, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    imageView.getHierarchy().getActualImageBounds(item.bounds);
                    applyCorner(corner);
                    relayoutView(ThumbnailCell.this);
                }
            });

            // The badge uses the file from getThumbnailDirectory when there is one, and the
            // built-in bookmark drawable otherwise.
            file = implementation.getThumbnailDirectory();
            if (file != null) {
                badge.setImageUri(Uri.fromFile(file));
            } else {
                badge.setImageResource(R.drawable.ic_bookmark_white_24dp);
            }
        }

        /**
         * Margins come from the item's image bounds. For right anchors the margin is right -
         * width, which equals left: bounds 10..90 give a right margin of 10, so the badge sits
         * inside the image edge.
         */
        private void applyCorner(Corner corner) {
            corner = corner == null ? Corner.TopLeft : corner;
            switch (corner) {
                case TopLeft:
                    setMarginsAndGravity(badge, (int) item.bounds.left, (int) item.bounds.top, 0, 0, Gravity.TOP | Gravity.LEFT);
                    break;
                case TopRight:
                    setMarginsAndGravity(badge, 0, (int) item.bounds.top, (int) (item.bounds.right - item.bounds.width()), 0, Gravity.TOP | Gravity.RIGHT);
                    break;
                case BottomLeft:
                    setMarginsAndGravity(badge, (int) item.bounds.left, 0, 0, (int) (item.bounds.bottom - item.bounds.height()), Gravity.BOTTOM | Gravity.LEFT);
                    break;
                case BottomRight:
                    setMarginsAndGravity(badge, 0, 0, (int) (item.bounds.right - item.bounds.width()), (int) (item.bounds.bottom - item.bounds.height()), Gravity.BOTTOM | Gravity.RIGHT);
                    break;
            }
        }

        void bind(ThumbnailItem newItem, File file, int span, int subIndex) {
            item = newItem;
            RectF bounds = new RectF();
            // The corner is chosen from the cell index: -1 for a single page, 0 or 1 for a spread
            // half.
            corner = corners.get(subIndex);
            applyCorner(corner);

            imageView.getHierarchy().getActualImageBounds(bounds);
            // The badge shows only when the implementation reports a bookmark for this page and
            // cell index.
            badge.setVisibility(imageView.implementation.hasBookmark(newItem.pageIndex, newItem.subPageIndex, subIndex) ? View.VISIBLE : View.GONE);
            imageView.bind(newItem, file, span, subIndex);
        }
    }

    /**
     * Anchor for corner thumbnail decoration<br/>
     */
    public enum Corner {
        TopLeft, TopRight, BottomLeft, BottomRight
    }

    /** View overlapping thumbnails to added detail (bookmark display) **/
    public class BookmarkBadge extends FrameLayout {
        /** Larger copy of the icon tinted in contrast to the accent color **/
        SimpleDraweeView badgeIcon;
        SimpleDraweeView badgeBackground;

        public BookmarkBadge(Context context, final UserInterfaceService.Theme theme) {
            super(context);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // badgeIcon is 24 dp and tinted black or white against the accent color, drawn under
            // an 18 dp accent-tinted copy centered on it, giving a contrasting outline.
            final int iconSize = DensityUtils.dpToPx(18);
            final int badgeSize = DensityUtils.dpToPx(24);
            addView(badgeIcon=new SimpleDraweeView(context) {{
                setColorFilter(ColorTools.blackOrWhite(theme.getAccentColor()));
                setLayoutParams(new FrameLayout.LayoutParams(badgeSize, badgeSize));
            }});
            addView(badgeBackground=new SimpleDraweeView(context) {{
                setColorFilter(theme.getAccentColor());
                setLayoutParams(new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
            }});
        }

        void setImageResource(int resource) {
            // Both layers get the same image so the outline and fill always match.
            badgeBackground.setImageResource(resource);
            badgeIcon.setImageResource(resource);
            badgeBackground.requestLayout();
        }

        public void setImageUri(Uri uri) {
            badgeBackground.setImageURI(uri);
            badgeIcon.setImageURI(uri);
        }
    }

    /** Thumbnail display for one page (or subpages if any) **/
    public static class ThumbnailImageView extends AESSimpleDraweeView {
        /**
         * cellCount is the number of touch columns; highlightIndex is the spread half this view
         * shows, or -1 for a whole page.
         */
        int pageIndex, subPageIndex, cellCount, highlightIndex;
        int touchCell;
        Matrix imageMatrix = new Matrix();
        RectF imageBounds = new RectF(), viewBounds = new RectF();
        float[] touchPoint = new float[4];
        /**
         * Semi-transparent black overlay drawn over the pressed area.
         */
        Paint highlightPaint = new Paint() {{setColor(0x80000000);}};
        boolean highlighted = false;
        DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation implementation;
        /**
         * Posted with the tap timeout, so the highlight appears only when a press lasts that long;
         * ACTION_UP or ACTION_CANCEL remove it first.
         */
        Runnable pressRunnable = new Runnable() {
            @Override
            public void run() { highlighted = true; invalidate(); }
        };

        public ThumbnailImageView(Context context, DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation implementation) {
            super(context);
            this.implementation = implementation;
            setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources()).setFadeDuration(100).setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build());
        }

        /**
         * Sets the listener told of the images set through setImageURI (on the controller builder
         * each new controller is built from).
         */
        void setListener(ControllerListener<ImageInfo> listener) {
            // The listener is set on the controller builder, so each controller built by later
            // setImageURI calls reports to it.
            getControllerBuilder().setControllerListener(listener);
        }

        void bind(ThumbnailItem model, File file, int cellCount, int subPosition) {
            this.pageIndex = model.pageIndex;
            this.subPageIndex = model.subPageIndex;
            this.cellCount = cellCount;
            this.highlightIndex = subPosition;
            setImageURI(Uri.fromFile(file));
        }

        @Override
        public boolean onTouchEvent(@NonNull MotionEvent event) {
            boolean result = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // For multi-cell pages the touch point is passed through imageMatrix and tested
                // against the actual image size. The column is x divided by the column width:
                // width 300, 3 cells, x 250 gives 250 / 100 = 2. Outside the image touchCell stays
                // -1.
                if (cellCount > 1) {
                    touchCell = -1;
                    touchPoint[0] = event.getX();
                    touchPoint[1] = event.getY();
                    imageMatrix.mapPoints(touchPoint, 0, touchPoint, 0, 1);
                    getHierarchy().getActualImageBounds(imageBounds);
                    int imageWidth = (int) imageBounds.width();
                    if (touchPoint[0] > 0 && touchPoint[0] < imageWidth && touchPoint[1] > 0 && touchPoint[1] < imageBounds.height()) {
                        touchCell = (int) (touchPoint[0] / ((float) imageWidth / cellCount));
                    }
                }
                postDelayed(pressRunnable, ViewConfiguration.getTapTimeout());
                result = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                highlighted = false;
                removeCallbacks(pressRunnable);
                // A multi-cell page opens the touched cell, where touchCell may be -1; a spread
                // half opens its own index; a plain page opens the page itself.
                if (highlightIndex == -1 && cellCount > 1) {
                    implementation.goToLocation(pageIndex, subPageIndex, touchCell);
                } else if (highlightIndex != -1) {
                    implementation.goToLocation(pageIndex, subPageIndex, highlightIndex);
                } else {
                    implementation.goToPage(pageIndex, subPageIndex);
                }
                invalidate();
                result = true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                highlighted = false;
                removeCallbacks(pressRunnable);
                invalidate();
                result = true;
            }

            // Down, up and cancel are consumed here; other actions go to the drawee view's own
            // handling.
            return result || super.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // touchCell is only updated on touches of multi-cell pages, so for single-cell pages
            // it keeps its last value, initially 0.
            if (highlighted && touchCell != -1) {
                getHierarchy().getActualImageBounds(imageBounds);
                imageMatrix.mapRect(viewBounds, imageBounds);
                if (cellCount == 1) {
                    canvas.drawRect(viewBounds, highlightPaint);
                } else {
                    float imageWidth = (viewBounds.width());
                    // Column edges in view space: width 300, left 10, 3 cells, touchCell 1 give
                    // 110 to 210.
                    float paintLeft = (int) ((imageWidth / cellCount) * touchCell) + viewBounds.left;
                    float paintRight = (int) ((imageWidth / cellCount) * (touchCell+1)) + viewBounds.left;
                    canvas.drawRect(paintLeft, viewBounds.top, paintRight, viewBounds.bottom, highlightPaint);
                }
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (changed) {
                // The image-to-view matrix is rebuilt only when the size changes, with CENTER
                // fitting to match the hierarchy's FIT_CENTER scaling.
                updateMatrix();
            }
        }

        private void updateMatrix() {
            getHierarchy().getActualImageBounds(imageBounds);
            viewBounds.set(0, 0, getWidth(), getHeight());
            imageMatrix.setRectToRect(imageBounds, viewBounds, Matrix.ScaleToFit.CENTER);
        }
    }

    /** Base model with observable pattern support **/
    public class ThumbnailItem implements AFIObservable {
        /** Identifier **/
        public String key;
        /** Page model **/
        public Page page;
        /** Thumbnail image path(s), separated by ';' **/
        public String imagePath;
        /** Page indices **/
        public int pageIndex, subPageIndex;
        /** Number of subpages **/
        public int cellSpan;
        /** True if this thumb is currently selected **/
        public boolean selected;
        /** Actual image bounds of the thumbnail **/
        public RectF bounds = new RectF();
        /** Browser this item belongs to **/
        public DocumentThumbnailsBrowserView owner;
        /** Associated observers **/
        private final Set<AFIObserver> observers = new HashSet<>();

        @Override
        public void addObserver(AFIObserver observer) { synchronized (observers) { observers.add(observer); } }

        @Override
        public void removeObserver(AFIObserver observer) { synchronized (observers) { observers.remove(observer); } }

        @Override
        public void notifyObservers() {
            // Observers are called while the set is locked, so add or remove calls from another
            // thread wait until the notification finishes.
            synchronized (observers) {
                for (AFIObserver observer : observers) { observer.updateModel(this); }
            }
        }
    }

    /** Observer marker interface **/
    public interface ThumbnailObserver extends AFIObserver {}

    /**
     * One pager cell: a horizontal row of ThumbnailCells, one for a plain page or one per image of
     * a ';' spread. It observes its ThumbnailItem and rebinds when the item notifies.
     */
    public class ThumbnailGroupView extends LinearLayout implements ThumbnailObserver {
        ThumbnailItem model;
        DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation implementation;

        public ThumbnailGroupView(Context context, DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation implementation) {
            super(context);
            this.implementation = implementation;
        }

        public RectF getImageBounds() {
            RectF bounds = new RectF();

            // For spreads the image bounds of each cell are shifted right by the widths before
            // them and joined: two 100 px images give 0..100 and 100..200, a union of 0..200.
            if (model.imagePath.contains(";")){
                float offset=0;
                String[] imgs = model.imagePath.split(";");
                for (int i = 0; i < imgs.length; i++) {
                    RectF b = new RectF();
                    getCell(i).imageView.getHierarchy().getActualImageBounds(b);
                    float w = b.right - b.left;
                    b.left += offset;
                    b.right += offset;

                    bounds.union(b);
                    offset += w;
                }
            } else {
                getCell(0).imageView.getHierarchy().getActualImageBounds(bounds);
            }

            return bounds;
        }

        public void bindItem(ThumbnailItem newModel) {
            // The observer moves from the old model to the new one only when the model really
            // changes, so rebinding the same item neither duplicates nor drops the registration.
            if (model != null && model != newModel) {
                model.removeObserver(this);
            }

            if (newModel != null && model != newModel) {
                newModel.addObserver(this);
            }

            model = newModel;
            if (newModel.imagePath.contains(";")) {
                String[] images = newModel.imagePath.split(";");

                int i;
                // Cells are created until there is one per image; extra cells from a wider earlier
                // binding are hidden and temporarily detached, not removed, so they can be reused.
                for (i = getThumbCount(); i < images.length; i++) { addThumbCell(); }
                for (i = images.length; i < getThumbCount(); i++) { getCell(i).setVisibility(GONE); getCell(i).onStartTemporaryDetach(); }
                for (i = 0; i < images.length; i++) {
                    getCell(i).setVisibility(VISIBLE);
                    getCell(i).onFinishTemporaryDetach();
                    // Spread halves bind with span 1 and their own index, so each half opens its
                    // own location when tapped.
                    getCell(i).bind(newModel, new File(images[i]), 1, i);
                }
            } else {
                if (getThumbCount() == 0) {
                    addThumbCell();
                } else if (getThumbCount() > 1) {
                    int i;
                    for (i = 1; i < getThumbCount(); i++) {
                        getCell(i).setVisibility(GONE);
                        getCell(i).onStartTemporaryDetach();
                    }
                }

                getCell(0).onFinishTemporaryDetach();
                getCell(0).setVisibility(VISIBLE);
                // A plain page uses its full cellSpan and index -1, so touches are split into
                // columns across the one image.
                getCell(0).bind(newModel, new File(newModel.imagePath), newModel.cellSpan, -1);
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Observers are registered only while attached, so a detached row gets no updates from
            // its item.
            if (model != null) {
                model.addObserver(this);
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (model != null) {
                model.removeObserver(this);
            }
        }

        public void addThumbCell() {
            ThumbnailCell view = new ThumbnailCell(getContext(), implementation);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            addView(view);
        }

        public ThumbnailCell getCell(int position) { return (ThumbnailCell) getChildAt(position); }

        public int getThumbCount() { return getChildCount(); }

        @Override
        public void updateModel(Object model) { setModel((ThumbnailItem) model); }

        /**
         * Because model is assigned first, bindItem sees the same model and leaves the observer
         * registration as it is, while still rebinding all cells.
         */
        public void setModel(ThumbnailItem bindModel) {
            model = bindModel;
            bindItem(bindModel);
        }
    }

    /** Marker drawn next to the pager under the currently selected item **/
    class CurrentPageIndicator extends View implements DirectionalPager.OnScrollChangeListener {
        Drawable indicatorDrawable;
        int highlightOffset = -1;
        Paint indicatorPaint = new Paint();

        public CurrentPageIndicator(Context context) {
            super(context);
            // onDraw casts this drawable to BitmapDrawable, so the resource must decode to a
            // bitmap.
            indicatorDrawable = ViewUtils.getDrawableCompat(context, R.drawable.afdpreader_current_page);
            if (!atTop) {
                // Padding sits on the side facing the pager: top for a bottom bar, bottom for a
                // top bar.
                setPadding(0, 8, 0, 0);
            } else {
                setPadding(0, 0, 0, 8);
            }

            setSelectedPosition(0);
        }

        @Override
        public void onScrollChanged(int position, int offset, DirectionalPager pager) {
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height is fixed to the drawable plus padding, whatever the parent offers.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(indicatorDrawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Centers the drawable under a cell: minus the pager's minimum scroll, plus half a
            // cell, minus half the drawable width. highlightOffset and the stored scrollOffset
            // then move it to the selected cell on screen.
            int leftInitialOffset = -pager.getMeasuredMinimumScroll() + pager.getMeasuredCellSize()/2 - indicatorDrawable.getIntrinsicWidth()/2;
            int left = -scrollOffset + highlightOffset + leftInitialOffset;
            if (!atTop) {
                canvas.drawBitmap(((BitmapDrawable) indicatorDrawable).getBitmap(), left, getPaddingTop(), indicatorPaint);
            } else {
                canvas.save();
                // For a top bar the bitmap is turned 180 degrees around its own center so it
                // points at the pager above.
                canvas.rotate(180, left + indicatorDrawable.getIntrinsicWidth() / 2f, getPaddingTop() + indicatorDrawable.getIntrinsicHeight() / 2f);
                canvas.drawBitmap(((BitmapDrawable) indicatorDrawable).getBitmap(), left, getPaddingTop(), indicatorPaint);
                canvas.restore();
            }
        }

        /** Translate document position to view coordinates **/
        public void setSelectedPosition(int newPosition) {
            if (layoutDirection == LayoutDirectionCompat.Directions.RTL) {
                // In right-to-left layouts the offset of the previous position plus the pager
                // width is used, since cell offsets there are measured from the right edge.
                highlightOffset = pager.getCellOffset(-1+newPosition) + pager.getWidth();
            } else {
                highlightOffset = pager.getCellOffset(newPosition);
            }

            invalidate();
        }
    }

    /** Draws section titles above the visible pager cells **/
    class PageLabelView extends View implements DirectionalPager.OnScrollChangeListener {
        TextPaint labelPaint = new TextPaint() {{
            setColor(Color.WHITE);
            setAntiAlias(true);
        }};

        public PageLabelView(Context context) {
            super(context);
            labelPaint.setTextSize(DensityUtils.dpToPx(12));

            if (!atTop) {
                setPadding(0, 8, 0, 0);
            } else {
                setPadding(0, 0, 0, 8);
            }
        }

        @Override
        public void onScrollChanged(int position, int offset, DirectionalPager pager) {
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height is one line of 12 dp text plus padding.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)labelPaint.getFontSpacing() + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Labels are drawn for positions from the first visible one up to, but not including,
            // the last visible one.
            for (int i = pager.getFirstVisiblePosition(); i < pager.getLastVisiblePosition(); i++) {
                String label = adapter.getLabel(i);
                if (!TextUtils.isEmpty(label)) {
                    // Titles are cut with an ellipsis to the cell width less 16 px so neighbouring
                    // labels do not overlap.
                    CharSequence text = TextUtils.ellipsize(label, labelPaint, pager.getMeasuredCellSize() - 16, TextUtils.TruncateAt.END);
                    int initialOffset = pager.getCellOffset(i);
                    initialOffset = initialOffset + (pager.getLayoutDirectionCompat() == LayoutDirectionCompat.Directions.RTL ? pager.getWidth() : 0);
                    float textWidth = labelPaint.measureText(text.toString());
                    int left = initialOffset + -scrollOffset - pager.getMeasuredMinimumScroll() + pager.getMeasuredCellSize()/2 - (int) textWidth/2;
                    // The baseline is the top padding minus the ascent, which is negative, so the
                    // text's top lines up with the padding.
                    canvas.drawText(text.toString(), left, getPaddingTop()-labelPaint.ascent(), labelPaint);
                }
            }
        }
    }

    // 2D Pager adapter
    class ThumbnailAdapter extends Directional2DPager.ObservableAdapter2D {
        public String getLabel(int position) {
            int[] section = {position};
            // In short documents each position is a flat page, so it is mapped back to its section
            // to find the title.
            if (implementation.isShortDocument()) {
                section = implementation.locate(position);
            }

            return implementation.getSectionTitle(section[0]);
        }

        @Override
        public View getCellView(int paneIndex, int rowIndex, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled views are reused; a new view is created only when the pager has none to
                // offer.
                convertView = getDocumentThumbnailsBrowserItemInflater().createView(parent, paneIndex, rowIndex);
            }

            getDocumentThumbnailsBrowserItemInflater().bindView(convertView, cellCache.getItem(paneIndex, rowIndex));

            return convertView;
        }

        @Override
        public int getRowCount() {
            // Short documents list one position per section plus one per page, each with a single
            // cell; other documents have one position per section whose cells are its pages.
            return implementation.isShortDocument() ?
                    implementation.getSectionCount() + implementation.getTotalPageCount() :
                    implementation.getSectionCount();
        }

        @Override
        public int getCellCount(int position) {
            return !implementation.isShortDocument() ? implementation.getSectionPageCount(position) : 1;
        }
    }

    public DocumentThumbnailsBrowserItemInflater getDocumentThumbnailsBrowserItemInflater() {
        return itemInflater;
    }

    public DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation getImplementation() {
        return implementation;
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
        // Invalidation is posted for the next animation frame, so it can be requested from any
        // thread and batches with other drawing.
        ViewCompat.postInvalidateOnAnimation(pager);
    }
}
