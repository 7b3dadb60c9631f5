/*
 * Shows one category row: a name label, a control button shown only when the category has
 * subcategories, and an optional background image behind them. After inflation it builds the
 * background drawee view in code and adds it as the first child. bindCategory sets the label and
 * control and clears the loaded flag. The next measure pass then requests the header image at the
 * measured size, once per bind. setEnableBackgroundImage has to be called before bindCategory,
 * because that is where the background's visibility is applied.
 */
package com.ralvavan.storekit.view.navigation.category;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvavan.dp.connection.model.ImageOptions;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskwidgets.cache.ImageUrlCache;
import com.ralvavan.dp.kioskwidgets.model.key.StringPair;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.GradientOverlayDraweeView;
import com.ralvavan.framework.utils.drawing.ColorTools;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import es.rba.historianationalgeographic.android.R;

public class CategoryNavigationItemView extends FrameLayout {
    protected ImageButton control;
    protected TextView text;

    protected GradientOverlayDraweeView backgroundView;
    /**
     * False after each bind until onMeasure starts the image load; this keeps later layout passes
     * from loading the image again.
     */
    protected boolean backgroundLoaded;
    protected boolean backgroundEnabled = false;

    protected Category category;

    public CategoryNavigationItemView(Context context) {
        super(context);
    }

    public CategoryNavigationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryNavigationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CategoryNavigationItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public Category getCategory() {
        return category;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        control = (ImageButton) findViewById(R.id.category_navigation_item_control);
        text = (TextView) findViewById(R.id.category_navigation_item_text);

        // Tints the control's drawable with the primary dark color, which requires the button in
        // the layout to have a drawable.
        control.getDrawable().setColorFilter(getResources().getColor(R.color.app_solid_primary_dark_color), PorterDuff.Mode.SRC_ATOP);

        initViews();

        // Index 0 puts the background below the inflated children, so the label and control draw
        // on top of it.
        addView(backgroundView, 0);
    }

    public void bindCategory(Category category) {
        this.category = category;

        backgroundLoaded = false;

        text.setText(this.category.getName());
        // E.g. a category with 0 subcategories gets the control set to GONE, so it takes no space
        // in the row.
        control.setVisibility(this.category.getSubcategoriesCount() == 0 ? View.GONE : View.VISIBLE);
        backgroundView.setVisibility(backgroundEnabled ? View.VISIBLE : View.GONE);

        setupTransitions(category.getId());
    }

    public void setEnableBackgroundImage(boolean boolEnableBackgroundImage) {
        backgroundEnabled = boolEnableBackgroundImage;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Loading here rather than in bindCategory lets the request use the real size; a row not
        // yet measured would report 0 by 0.
        if (category != null && backgroundLoaded == false && backgroundEnabled) {
            backgroundLoaded = true;

            loadBackgroundImage(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    private void loadBackgroundImage(int width, int height) {
        // Sizes of 0 or less become -1, e.g. a measured 0 x 120 row asks for Point(-1, 120).
        final Point size = new Point(width <= 0 ? -1 : width,
                height <= 0 ? -1 : height);

        final String tag;
        final String path;

        // With no header image ids, loadImage gets a null tag and a null path.
        if (hasImageUrl()) {
            StringPair pair = ImageUrlCache.getInstance(getContext())
                    .builder()
                    .setKeys(category.getHeaderImageIds())
                    .setSize(size)
                    .setType(ImageOptions.ScaleType.FILL)
                    .toResult();

            tag = pair.getFirst();
            path = pair.getSecond();
        } else {
            tag = null;
            path = null;
        }

        backgroundView.loadImage(tag, path);
    }

    public void setupTransitions(String transition) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
    }

    public boolean hasImageUrl() {
        // Also false while no category has been bound.
        return category != null && !category.getHeaderImageIds().isEmpty();
    }

    public CacheSimpleDraweeView getBackgroundDraweeView() {
        return backgroundView;
    }

    /**
     * Runs once from onFinishInflate, so backgroundView exists before any bind or measure reaches
     * it.
     */
    private void initViews() {
        backgroundView = new GradientOverlayDraweeView(getContext());

        int gradientStartColor = getContext().getResources().getColor(R.color.app_solid_background);
        // The stops run from the background color at 0 through two ColorTools.withAlpha variants
        // of it, made with 230 and 150, at 0.55 and 1.0.
        int gradientCenterColor = ColorTools.withAlpha(gradientStartColor, (byte) 230);
        int gradientEndColor = ColorTools.withAlpha(gradientStartColor, (byte) 150);

        backgroundView.setGradientColorsWithStops(new int[]{gradientStartColor, gradientCenterColor, gradientEndColor}, new float[]{0.0f, 0.55f, 1.0f});

        backgroundView.setOnBorders(12);
        backgroundView.setBorderColor(getResources().getColor(R.color.app_solid_primary_dark_color));
        backgroundView.setRelativeBorders(false);

        // Images fade in over 300 ms and are center-cropped to fill the row.
        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
        backgroundView.setHierarchy(hierarchyBuilder
                .setFadeDuration(300)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build());

        // Matches this frame in both directions, so the image covers the whole row.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundView.setLayoutParams(params);

        // The frame paints no color of its own, leaving the drawee as the row's only background.
        setBackgroundColor(Color.TRANSPARENT);
    }
}
