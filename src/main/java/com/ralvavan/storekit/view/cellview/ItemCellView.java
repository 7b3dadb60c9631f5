package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.details.items.BaseItem;
import com.ralvavan.storekit.view.generic.ModelObserver;

import es.rba.historianationalgeographic.android.R;

/**
 * Base view displaying an item picture.
 * <p/>
 * This is a card view.
 *
 * @param <T> item type
 */
public abstract class ItemCellView<T extends BaseItem> extends CardView implements ModelObserver {

    protected T model;
    protected boolean bound;
    protected TextView titleView;
    protected TextView subtitleView;
    protected View container;
    protected CacheSimpleDraweeView image;

    /**
     * Update view on model changed
     *
     * @param moItem MO model item
     */
    @Override
    public void updateModel(Object moItem) {
        // Only a BaseItem passes this cast; any other object throws ClassCastException here.
        bindModel((T) moItem);
    }

    public ItemCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Get all views from inflated layout
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) this.findViewById(R.id.item_cell_view_tv);
        subtitleView = (TextView) this.findViewById(R.id.item_subtitle_cell_view_tv);
        image = (CacheSimpleDraweeView) this.findViewById(R.id.item_cell_view_asyncimage);
        container = this.findViewById(R.id.item_cell_view_container);

        // The hook runs only on a device, not in the layout editor preview, and after all child
        // lookups so subclasses can use those fields.
        if (!isInEditMode()) {
            onViewsReady();
        }
    }

    /**
     * Image Height measure and title position
     *
     * @param widthMeasureSpec  {@link MeasureSpec}
     * @param heightMeasureSpec {@link MeasureSpec}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass supplies the measured size the ratio math starts from; the exact-spec
        // pass below replaces it when a side wraps content.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int paddingV = getPaddingLeft() + getPaddingRight();
        int paddingH = getPaddingTop() + getPaddingBottom();

        int width = getMeasuredWidth() - paddingV;
        int height = getMeasuredHeight() - paddingH;
        int imageHeight = 0;
        int imageWidth = width;

        // only adjust once at least one dimension has been measured
        if (width > 0 || height > 0) {
            float scale;
            if (!isInEditMode()) {
                // Outside edit mode, bindModel must run before the first measure, or model is null
                // here.
                scale = model.getScale();
            } else {
                //just for design view of android studio
                scale = 0.7f;
            }

            // The ratio applies only when a side wraps content; if both are fixed the first pass
            // stands, and if both wrap the height branch wins.
            if (scale > 0 && (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT || getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT)) {

                if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    //height is not defined, only width is defined
                    //imageWidth = width

                    imageWidth = width;
                    //calculate height of the image with scale
                    imageHeight = (int) Math.ceil((float) imageWidth / scale);
                    // Example: width 200, scale 0.8 gives imageHeight ceil(250) = 250, plus both
                    // text heights.
                    height = imageHeight + titleView.getMeasuredHeight() + subtitleView.getMeasuredHeight();
                } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    //width is not defined, only height is defined
                    //imageHeight = height
                    imageHeight = height - titleView.getMeasuredHeight() - subtitleView.getMeasuredHeight();
                    //calculate width of the image with scale
                    imageWidth = (int) ((float) imageHeight * scale);

                    //add one pixel to the height when the scaled width is fractional
                    imageHeight += (int) Math.ceil((float) imageHeight * scale - imageWidth);
                    // Example: imageHeight 241 at scale 0.7 gives 168.7, so width 168; the
                    // fraction adds 1, giving height 242 and width 169.
                    imageWidth = (int) ((float) imageHeight * scale);

                }

                // Texts and container get the image width so they line up with the picture.
                titleView.getLayoutParams().width = imageWidth;
                subtitleView.getLayoutParams().width = imageWidth;
                image.getLayoutParams().width = imageWidth;
                image.getLayoutParams().height = imageHeight;
                container.getLayoutParams().width = imageWidth;
                container.getLayoutParams().height = height;

                // set measured dimension
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(imageWidth + paddingV, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height + paddingH, MeasureSpec.EXACTLY)
                );
            }
            if (!isInEditMode()) {
                // This still runs with imageHeight 0 when scale is not positive or no side wraps
                // content.
                applyContentSize(imageWidth, imageHeight);
            }


        }
    }

    protected abstract void applyContentSize(int imageWidth, int imageHeight);


    /**
     * Bind model to view
     *
     * @param moItem MO item
     */
    public void bindModel(T moItem) {
        model = moItem;
        bound = true;
        // Sort order and view type are applied as the cell height and width (pixels or a
        // LayoutParams constant); 0 leaves that side untouched.
        int cellHeight = model.getSortOrder();
        int cellWidth = model.getViewType();

        if (cellHeight != 0) {
            getLayoutParams().height = cellHeight;
            container.getLayoutParams().height = cellHeight;
            image.getLayoutParams().height = cellHeight;
            // Text is stacked at the bottom only for a fixed height; wrap_content keeps the
            // layout's own rules.
            if (cellHeight != ViewGroup.LayoutParams.WRAP_CONTENT) {
                stackTextViews();
            }
        }
        if (cellWidth != 0) {
            getLayoutParams().width = cellWidth;
            container.getLayoutParams().width = cellWidth;
            image.getLayoutParams().width = cellWidth;
        }
    }
    /**
     * Builds a bottom-up chain: subtitle pinned to the parent bottom, title above it, image above
     * the title. BELOW with anchor 0 clears any BELOW rule from the XML so it cannot pull against
     * this chain.
     */
    protected void stackTextViews() {
        ((RelativeLayout.LayoutParams) image.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.item_cell_view_tv);
        ((RelativeLayout.LayoutParams) image.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
        ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.item_subtitle_cell_view_tv);
        ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
        ((RelativeLayout.LayoutParams) subtitleView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ((RelativeLayout.LayoutParams) subtitleView.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
    }

    /**
     * Tests if at least one dimension is positive and bounded
     *
     * @param width  view non padded width
     * @param height view non padded height
     * @return true if either dimension is positive and not infinite
     */
    protected boolean hasValidSize(int width, int height) {
        return (width > 0 && width != Integer.MAX_VALUE) || (height > 0 && height != Integer.MAX_VALUE);
    }

    protected void setViewHidden(TextView view, boolean invisibleNotGone) {
        // true keeps the view's space but hides it; false shows it. This method never sets GONE.
        view.setVisibility(invisibleNotGone ? View.INVISIBLE : View.VISIBLE);
    }

    protected void onViewsReady() {

    }

    public static int getTextAreaHeight(Context context) {
        // Each dimension is truncated to whole pixels before the two are added.
        return context.getResources().getDimensionPixelOffset(R.dimen.cellview_title_height) +
                context.getResources().getDimensionPixelOffset(R.dimen.cellview_subtitle_height);
    }

}
