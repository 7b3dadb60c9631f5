/*
 * Shows one title as a card with its name and header image; tapping it sends an analytics event
 * and opens the issues library screen for that title. bind stores the model, clears the cached
 * height and load flag, sets the text and colors, and adjusts the bottom margin. The picture
 * height is worked out in onMeasure from the picture's share of the card width and the header
 * height in the title metadata, and the image is requested once per computed height with that
 * size. Colors come from the nested physicalData / header map in the metadata when present, else
 * from app resources.
 */
package com.ralvavan.afdptemplatenextgen.library.view.title;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatemodule.tracking.StoreKitAnalyticsEvents;
import com.ralvavan.afdptemplatenextgen.activities.NextGenIssuesLibraryActivity;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.connection.model.ImageOptions;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.cache.ImageUrlCache;
import com.ralvavan.dp.kioskwidgets.model.key.StringPair;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.view.generic.ModelObserver;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LibraryTitleItemView extends CardView implements View.OnClickListener, ModelObserver {

    private TextView titleLabel;
    private CacheSimpleDraweeView picture;
    /**
     * Pixel height computed for the picture in onMeasure; -1 means not yet computed for the
     * current model, and bind puts it back to -1.
     */
    private int itemHeight = -1;
    /**
     * Set once loadImage has run for the current height, so later measure passes don't request the
     * image again; bind and each height recomputation clear it.
     */
    private boolean imageLoaded;

    private TitleItemModel item;

    /**
     * Casts directly, so a model of any other type throws ClassCastException.
     */
    @Override
    public void updateModel(Object item) {
        bind((TitleItemModel) item);
    }

    /**
     * Pairs a title with whether the card keeps a bottom margin equal to its top margin.
     */
    public static class TitleItemModel {
        private Title product;
        private boolean keepMargin;

        public TitleItemModel(Title product, boolean keepMargin) {
            this.product = product;
            this.keepMargin = keepMargin;
        }
    }

    public LibraryTitleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LibraryTitleItemView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr.
        this(context, attrs, -1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(this);

        titleLabel = (TextView) findViewById(R.id.title_label);
        picture = (CacheSimpleDraweeView) findViewById(R.id.picture);
        // The center-cropped placeholder is set only here, after inflation; loadImage clears it
        // for titles without header images, and bind does not restore it.
        picture.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getPlaceholderDrawable(getContext()), ScalingUtils.ScaleType.CENTER_CROP));
    }

    public void bind(TitleItemModel item) {
        this.item = item;
        imageLoaded = false;
        itemHeight = -1;
        updateTitle();
        applyColors();
        if (this.item != null) {
            // Assumes the view already has layout params of a MarginLayoutParams type, so it must
            // be attached to a parent before bind gets a non-null model.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();

            // With keepMargin, a top margin of 8 px gives a bottom margin of 8 px; without it, the
            // bottom margin is 0.
            if (this.item.keepMargin) {
                marginLayoutParams.bottomMargin = marginLayoutParams.topMargin;
            } else {
                marginLayoutParams.bottomMargin = 0;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures once first so the picture's width is known before its height is derived from
        // it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isInEditMode()) {
            if (picture.getMeasuredWidth() > 0) {
                // The height is computed once per bind, or again whenever the parent passes a
                // height spec of 0 (unspecified mode, size 0).
                if (itemHeight < 0 || heightMeasureSpec == 0) {
                    int width = getMeasuredWidth();
                    // Example: card 1000 px wide, picture 800 px, gives a ratio of 0.8; if the
                    // header height converts to 400 px, the picture height is 320 px.
                    float ratio = picture.getMeasuredWidth() / (float) width;
                    int height;
                    // Reads item.product without a null check, so a model with a non-null product
                    // must be bound before the view is measured.
                    HashMap<String, Object> metadata = item.product.getMetadata();
                    if (metadata != null) {
                        height = (int) (ratio * DensityUtils.dpToPx(StoreKitUtils.getHeaderHeight(getContext(), metadata)));
                    } else {
                        height = getResources().getDimensionPixelOffset(R.dimen.library_fragment_title_list_view_item_height_default);
                    }
                    itemHeight = height;
                    imageLoaded = false;
                    // Remeasures only when the height changed, so the children pick up the new
                    // picture height without an extra pass each time.
                    if (picture.getLayoutParams().height != height) {
                        picture.getLayoutParams().height = height;
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    }
                }
            }
            // Runs after the height is known and at most once per height, using the picture's
            // measured width and the computed height as the requested image size.
            if (itemHeight > 0 && !imageLoaded) {
                imageLoaded = true;
                loadImage(picture.getMeasuredWidth(), itemHeight);
            }
        }
    }

    /**
     * Starts from the theme's primary text color on white and overrides either color from the
     * title's metadata header. Color.parseColor throws IllegalArgumentException on an unparseable
     * string, and each nested value must be a Map or a String or the casts fail.
     */
    private void applyColors() {
        int textColor;
        int backgroundColor;

        // From API 23 the theme-aware getColor overload is used; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textColor = getResources().getColor(R.color.app_solid_primary_text_color, getContext().getTheme());
            backgroundColor = getResources().getColor(com.ralvavan.dp.annotations.dynamodb.R.color.white, getContext().getTheme());
        } else {
            textColor = getResources().getColor(R.color.app_solid_primary_text_color);
            backgroundColor = getResources().getColor(com.ralvavan.dp.annotations.dynamodb.R.color.white);
        }

        if (item != null && item.product != null) {
            Map<String, Object> mapMetadata = item.product.getMetadata();
            if (mapMetadata != null && !mapMetadata.isEmpty() && mapMetadata.containsKey("physicalData")) {
                Map<String, Object> mapPhysicalData = (Map<String, Object>) mapMetadata.get("physicalData");
                if (mapPhysicalData.containsKey("header")) {
                    Map<String, Object> mapHeader = (Map<String, Object>) mapPhysicalData.get("header");

                    if (mapHeader.containsKey("textColor")) {
                        textColor = Color.parseColor((String) mapHeader.get("textColor"));
                    }

                    if (mapHeader.containsKey("backgroundColor")) {
                        backgroundColor = Color.parseColor((String) mapHeader.get("backgroundColor"));
                    }
                }
            }
        }

        titleLabel.setTextColor(textColor);
        titleLabel.setBackgroundColor(backgroundColor);
        setCardBackgroundColor(backgroundColor);
    }

    /**
     * With header images, requests a cached URL sized to the picture. Without them, the card shows
     * a flat color: the header backgroundColor on the picture alone if the metadata has one,
     * otherwise the app background color on the label, card and picture.
     */
    private void loadImage(int imageWidth, int imageHeight) {
        if (item != null && item.product != null) {
            if (item.product.getHeaderImages() != null && !item.product.getHeaderImages().isEmpty()) {
                // All header images are passed as keys, together with the title version and FILL
                // scaling; the result's first and second values go straight to the picture.
                ArrayList images = new ArrayList<>(item.product.getHeaderImages());
                StringPair imageUrl = ImageUrlCache.getInstance(getContext()).builder()
                        .setKeys(images)
                        .setSize(new Point(imageWidth, imageHeight))
                        .setVersion(item.product.getVersion())
                        .setType(ImageOptions.ScaleType.FILL)
                        .toResult();
                picture.loadImage(imageUrl.getFirst(), imageUrl.getSecond());
            } else {
                // Clears the hierarchy and the placeholder so only the view's background color
                // shows through.
                picture.getHierarchy().reset();
                picture.getHierarchy().setPlaceholderImage((Drawable) null);
                Map<String, Object> mapMetadata = item.product.getMetadata();
                if (mapMetadata != null && !mapMetadata.isEmpty() && mapMetadata.containsKey("physicalData")) {
                    Map<String, Object> mapPhysicalData = (Map<String, Object>) mapMetadata.get("physicalData");
                    if (mapPhysicalData.containsKey("header")) {
                        Map<String, Object> mapHeader = (Map<String, Object>) mapPhysicalData.get("header");

                        if (mapHeader.containsKey("backgroundColor")) {
                            int backgroundColor;

                            backgroundColor = Color.parseColor((String) mapHeader.get("backgroundColor"));
                            picture.setBackgroundColor(backgroundColor);
                            // Returns early, so the label and card keep the colors applyColors
                            // gave them.
                            return;
                        }
                    }
                }

                // No header color was found, so the app background color replaces the background
                // that applyColors set.
                picture.getHierarchy().setPlaceholderImage((Drawable) null);
                int backgroundColor;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    backgroundColor = getResources().getColor(R.color.app_solid_background, getContext().getTheme());
                } else {
                    backgroundColor = getResources().getColor(R.color.app_solid_background);
                }
                titleLabel.setBackgroundColor(backgroundColor);
                setCardBackgroundColor(backgroundColor);
                picture.setBackgroundColor(backgroundColor);
            }
        }
    }

    private void updateTitle() {
        if (item != null && item.product != null) {
            String titleName = item.product.getName();
            // A null or empty name leaves the label's previous text unchanged.
            if (!TextUtils.isEmpty(titleName)) {
                titleLabel.setText(titleName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (item != null && item.product != null) {
            // The analytics event is sent before the activity starts; the activity receives the
            // title id and name as extras.
            trackLastReadClick(item.product);
            Intent landActivity = new Intent(getContext(), NextGenIssuesLibraryActivity.class);
            landActivity.putExtra("currentTitleId", item.product.getId());
            landActivity.putExtra("currentTitleName", item.product.getName());
            getContext().startActivity(landActivity);
        }
    }

    /**
     * Track the click performed on the last-read item
     * @param title the product we are interested in
     */
    public void trackLastReadClick(Title title) {
        // Sends the vl_last_read_click action, using the title name as both the category and the
        // title property.
        TemplateApplication.getTemplateInstance().getFactory().getAnalytics().sendEvent(
                new DefaultAnalyticsEvent()
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, StoreKitAnalyticsEvents.StoreEventType.vl_last_read_click.name())
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, title.getName())
                        .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, title.getName()));
    }

}
