/*
 * Shows a banner with a gradient-covered background image for an ElementFilter model. The model
 * arrives through updateModel or bindModel, which set the banner height and the shared-element
 * transition name. Each measure pass with a nonzero size asks the image URL cache for a
 * placeholder URL and a URL sized to the view, and passes both to the background view.
 * onFinishInflate must run first so that backgroundView is found and styled. Until then, or while
 * there is no model, loading is skipped.
 */
package com.ralvavan.storekit.view.detailview.generic;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.model.ImageOptions;
import com.ralvavan.dp.kioskwidgets.cache.ImageUrlCache;
import com.ralvavan.dp.kioskwidgets.cache.TransitionUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.GradientOverlayDraweeView;
import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.filter.ElementFilter;
import com.ralvavan.storekit.view.generic.ModelObserver;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.drawable.ScaleTypeDrawable;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

public class StoreKitHighlightGenericView extends FrameLayout implements ModelObserver {

    protected ElementFilter model;
    protected GradientOverlayDraweeView backgroundView;

    @Override
    public void updateModel(Object object) {
        // Callers must pass an ElementFilter, because any other type throws ClassCastException at
        // this cast.
        bindModel((ElementFilter) object);
    }

    public StoreKitHighlightGenericView(Context context) {
        super(context);
    }

    public StoreKitHighlightGenericView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreKitHighlightGenericView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor preview this block is skipped, so backgroundView stays null and
        // loadBackground returns early.
        if (!isInEditMode()) {
            backgroundView = (GradientOverlayDraweeView) findViewById(R.id.sk_highlight_gradient_background);

            int backgroundColor = getContext().getResources().getColor(R.color.app_solid_background);
            // The gradient uses the app's solid background colour at three stops: opaque at 0,
            // alpha 230 at 0.55 and alpha 150 at 1.0.
            backgroundView.setGradientColorsWithStops(new int[]{backgroundColor, ColorTools.withAlpha(backgroundColor, (byte) 230), ColorTools.withAlpha(backgroundColor, (byte) 150)}, new float[]{0.0f, 0.55f, 1.0f});
            backgroundView.setOverlayAlpha(0);

            backgroundView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getPlaceholderDrawable(getContext()), ScalingUtils.ScaleType.CENTER_CROP));
        }
    }

    public void bindModel(ElementFilter elementRegion) {
        if (elementRegion != null) {
            this.model = elementRegion;

            // A positive limit is used directly as the height in pixels, so a limit of 300 gives a
            // 300px banner. A limit of zero or less falls back to the title banner dimension.
            getLayoutParams().height = (model.getLimit() > 0) ? model.getLimit() : getResources().getDimensionPixelOffset(R.dimen.storekit_detailview_title_banner_height);

            setupTransitions(elementRegion.getName());
        }
    }

    protected void loadBackground(int width, int height) {
        if (model == null || backgroundView == null) {
            return;
        }

        List<String> imageIdList = getBackgroundImageIdList();

        if (imageIdList == null || imageIdList.isEmpty()) {
            return;
        }
        // The placeholder is looked up at size 0x0 and may be null if no id has a cached URL.
        String placeholder = findFirstImageUrl(imageIdList);
        String backgroundUrl = buildImageUrl(width, height, imageIdList);

        backgroundView.loadImage(placeholder, backgroundUrl);
    }

    public void setupTransitions(String categoryId) {
        // setTransitionName exists only from API 21, so older devices get no shared-element
        // transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backgroundView.setTransitionName(categoryId);
            TransitionUtils.waitForDraw(backgroundView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // onMeasure can run many times, and every pass with a positive size calls loadBackground
        // again.
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            loadBackground(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    protected List<String> getBackgroundImageIdList() {
        // Included ids are preferred. Excluded ids are used only when the include list is empty.
        return model.getIncludes().isEmpty() ? model.getExcludes() : model.getIncludes();
    }

    protected String findFirstImageUrl(List<String> imageIdList) {
        return findImageUrl(imageIdList, 0, 0);
    }

    /**
     * Ids are tried in list order, and the first one whose closest cached URL is non-null wins. If
     * none match, the result is null.
     */
    protected String findImageUrl(List<String> imageIdList, int width, int height) {
        for (String imageId : imageIdList) {
            String url = ImageUrlCache.getInstance(getContext())
                    .builder()
                    .setKey(imageId)
                    .setSize(new Point(width, height))
                    .findClosest();

            if (url != null) {
                return url;
            }
        }

        return null;
    }

    /**
     * Unlike findImageUrl, all ids are given to one builder at once with FILL scaling, and
     * load(true) returns the URL.
     */
    protected String buildImageUrl(int width, int height, List<String> imageIdList) {
        return ImageUrlCache.getInstance(getContext()).builder()
                .setSize(new Point(width, height))
                .setKeys(imageIdList)
                .setType(ImageOptions.ScaleType.FILL)
                .load(true);
    }
}
