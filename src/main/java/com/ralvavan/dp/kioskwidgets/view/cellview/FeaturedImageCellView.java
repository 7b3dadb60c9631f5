/*
 * Shows a featured list item as a full-size image, optionally layered with a parallax image and
 * centred HTML text. Binding waits for the first measure pass: updateItem stores the item and
 * returns while the stored size is still zero, then onMeasure records the measured size and calls
 * updateItem again, which builds image URLs from ImageUrlCache at that size. For parallax items
 * the extra views start invisible, and the main image's controller listener reveals them once its
 * final image is set. Items of type none load only the main image. Items with a link source get a
 * click handler that either delegates to the item's view factory or opens a URL or video intent.
 */
package com.ralvavan.dp.kioskwidgets.view.cellview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.model.ItemInfo;
import com.ralvavan.dp.connection.model.ImageOptions;
import com.ralvavan.dp.kioskwidgets.cache.ImageUrlCache;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.ListCellViewModel;
import com.ralvavan.dp.kioskwidgets.model.key.StringPair;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.image.ImageInfo;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

public class FeaturedImageCellView extends CellView<ListCellViewModel> {

    private FrameLayout container;

    protected CacheSimpleDraweeView imageView;
    protected CacheSimpleDraweeView parallaxImageView;
    protected TextView htmlTextView;

    private CellViewItem<ListCellViewModel> item;
    /**
     * The size at which images are requested; its initial 0x0 value makes updateItem return early
     * until onMeasure replaces it.
     */
    private Point size;
    private Drawable placeholder;

    /**
     * True until the first bind that gets past the size check; onMeasure binds only while it is
     * true, so later measure passes do not reload images.
     */
    private boolean needsLayout = true;

    public FeaturedImageCellView(Context context, Drawable placeholder) {
        super(context);
        this.placeholder = placeholder;
        size = new Point(0, 0);

        inflateLayout();
    }

    protected void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.featured_item_pager_image_layout, this);

        // Match-parent params make the cell span its container in both dimensions.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        container = (FrameLayout) findViewById(R.id.container);
        imageView = (CacheSimpleDraweeView) findViewById(R.id.featured_item_image);

        // With a placeholder, it is drawn center-cropped until the real image arrives; a null
        // placeholder leaves the hierarchy unchanged.
        if (placeholder != null) {
            GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
            hierarchy.setPlaceholderImage(new ScaleTypeDrawable(placeholder, ScalingUtils.ScaleType.CENTER_CROP));
        }
    }

    @Override
    public void updateItem(CellViewItem<ListCellViewModel> model) {
        // The item is stored before the size check so that onMeasure can bind it later.
        this.item = model;
        // Wait until the view has been measured
        if (size.x <= 0 && size.y <= 0) {
            // This returns only when both dimensions are non-positive; a size of 300x0 still
            // proceeds.
            return;
        }

        // Also cleared here, so once a bind at a known size has run, onMeasure does not bind a
        // second time.
        needsLayout = false;

        // A null item returns after needsLayout has been cleared, so nothing is bound and no click
        // listener is set.
        if (item == null) {
            return;
        }

        // Si pointe vers une url
        if (!ItemInfo.LinkKind.none.equals(item.getItem().getSource())) {
            // The listener reads the item field when clicked, so a later updateItem changes what a
            // click opens.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getViewFactory() != null) {
                        item.getViewFactory().onItemClicked(item);
                    } else {
                        // For url and video sources the item's title is parsed as the target URI;
                        // any other source builds no intent, and the click does nothing.
                        Intent open = null;
                        if (ItemInfo.LinkKind.url.equals(item.getItem().getSource())) {
                            open = new Intent(Intent.ACTION_VIEW);
                            open.setData(Uri.parse(item.getItem().getTitle()));
                        } else if (ItemInfo.LinkKind.video.equals(item.getItem().getSource())) {
                            open = new Intent(Intent.ACTION_VIEW);
                            open.setDataAndType(Uri.parse(item.getItem().getTitle()), "video/*");
                        }
                        if (open != null) {
                            getContext().startActivity(open);
                        }
                    }
                }
            });
        }

        // Overlays from a previous parallax bind are removed first, so repeated binds do not stack
        // extra layers in the container.
        if (parallaxImageView != null) {
            container.removeView(parallaxImageView);
            parallaxImageView = null;
        }
        if (htmlTextView != null) {
            container.removeView(htmlTextView);
            htmlTextView = null;
        }

        ImageUrlCache cache = ImageUrlCache.getInstance(getContext());
        if (item.getType() == ItemInfo.MediaKind.parallax) {
            List<String> parallaxKeys = item.getItem().getItems();
            List<String> textKeys = item.getItem().getSecondaryItems();
            String htmlText = item.getItem().getHeading();

            // Image
            if (parallaxKeys != null && !parallaxKeys.isEmpty()) {
                // The parallax layer is requested as PNG at the measured size from the item's
                // primary keys, and both strings of the resulting pair go to loadImage.
                StringPair pair = cache.builder()
                        .setSize(new Point(size.x, size.y))
                        .setKeys(parallaxKeys)
                        .setFormat(ImageOptions.ImageFormat.PNG)
                        .toResult();
                parallaxImageView = new CacheSimpleDraweeView(getContext());
                GenericDraweeHierarchy hierarchy = parallaxImageView.getHierarchy();
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                parallaxImageView.loadImage(pair.getFirst(), pair.getSecond());
                // Kept invisible until the main image's final image is set, at which point the
                // listener below shows it.
                parallaxImageView.setVisibility(INVISIBLE);
                container.addView(parallaxImageView);
            }

            //HTML Text, if it is  defined
            if (htmlText != null && !htmlText.isEmpty()) {
                htmlTextView = new TextView(getContext());
                RelativeLayout.LayoutParams paramsHtml = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                htmlTextView.setLayoutParams(paramsHtml);
                htmlTextView.setGravity(Gravity.CENTER);
                htmlTextView.setText(Html.fromHtml(htmlText));
                // Hidden for the same reason as the parallax layer, and revealed by the same
                // listener.
                htmlTextView.setVisibility(INVISIBLE);
                container.addView(htmlTextView);
            }

            // With no secondary keys, the main image falls back to the item's tags.
            if (textKeys == null || textKeys.isEmpty()) {
                textKeys = item.getItem().getTags();
            }

            // This request passes the size Point itself rather than a copy, and uses FILL scaling
            // instead of a PNG format.
            StringPair pair = cache.builder()
                    .setSize(size)
                    .setKeys(textKeys)
                    .setType(ImageOptions.ScaleType.FILL)
                    .toResult();
            BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {

                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                }

                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    // Only a non-null final image reveals the overlays; onFailure does nothing, so
                    // they stay invisible if the main image fails.
                    if (imageInfo != null) {
                        if (parallaxImageView != null) {
                            parallaxImageView.setVisibility(VISIBLE);
                        }
                        if (htmlTextView != null) {
                            htmlTextView.setVisibility(VISIBLE);
                        }
                    }
                }
            };
            imageView.setControllerListener(controllerListener);
            imageView.loadImage(pair.getFirst(), pair.getSecond());
        } else if (item.getType() == ItemInfo.MediaKind.none) {
            // Reached only for MediaKind.none; any type other than parallax or none loads no image
            // here.
            ImageUrlCache.Builder url = cache.builder()
                    .setSize(size)
                    .setKeys(item.getItem().getTags())
                    .setType(ImageOptions.ScaleType.FILL);

            // Both URLs come from the same builder and go to loadImage together.
            String firstURL = url.findClosest();
            String bestURL = url.load(true);
            imageView.loadImage(firstURL, bestURL);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // If first time layout occured, size the drawee views.
        if (needsLayout && item != null && MeasureSpec.getSize(widthMeasureSpec) > 0) {
            // A bind needs a positive width and a stored item; for example, a 1080x600 spec stores
            // size 1080x600, and updateItem then passes its size check.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            size = new Point(width, height);
            // Cleared before calling updateItem, so a measure pass that the bind triggers cannot
            // re-enter this branch.
            needsLayout = false;

            updateItem(item);
        }
    }
}
