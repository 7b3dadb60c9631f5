/*
 * Shows one cover image, loaded through ImageUrlCache into a CacheSimpleDraweeView at a fixed
 * pixel height. The first load asks for width 0. When the final image arrives, the listener sizes
 * the drawee to the image's aspect ratio at that height, stores the width and loads the cover
 * again at the real size. Later loads reuse the stored width, because it is written only while it
 * is still 0.
 */
package com.ralvavan.storekit.view.detailview.subscription.item;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ralvavan.dp.kioskwidgets.cache.ImageUrlCache;
import com.ralvavan.dp.kioskwidgets.model.key.PartKey;
import com.ralvavan.dp.kioskwidgets.model.key.StringPair;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.view.generic.ModelObserver;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.imagepipeline.image.ImageInfo;

import es.rba.historianationalgeographic.android.R;

public class SubscriptionCoverView  extends FrameLayout implements ModelObserver {

    private CacheSimpleDraweeView coverView;

    private String coverUrl;
    private int coverHeight;
    private int coverWidth;

    /**
     * Registered on the drawee in initViews, so it runs for the images that drawee loads.
     */
    private ControllerListener<ImageInfo> imageListener = new BaseControllerListener<ImageInfo>()
    {
        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo info, @Nullable Animatable animatable)
        {
            // A null ImageInfo leaves both the layout and the stored width unchanged.
            if (info != null)
            {
                // The width keeps the ratio info.getWidth() / info.getHeight() at coverHeight; for example, 600
                // and 900 with coverHeight 300 give 200. The float cast avoids integer division.
                int width = (int) ((info.getWidth() / (float) info.getHeight()) * coverHeight);

                // Each final image replaces the drawee's layout params with the computed width and
                // the fixed height.
                coverView.setLayoutParams(new FrameLayout.LayoutParams(width, coverHeight));

                // The reload triggers this callback again, but coverWidth is no longer 0 by then,
                // so the image is reloaded only once.
                if (coverWidth == 0)
                {
                    coverWidth = width;
                    loadCover();
                }
            }
        }

        // Failures and intermediate images are ignored, so only a final image can set the size.
        @Override
        public void onFailure(String id, Throwable throwable)
        {
        }

        @Override
        public void onIntermediateImageSet(String id, @Nullable ImageInfo info)
        {
        }
    };

    @Override
    public void updateModel(Object value) {
        setCoverUrl((String)value);
    }

    public SubscriptionCoverView(Context context) {
        super(context);
        initViews();
    }

    private void initViews()
    {
        coverView = (CacheSimpleDraweeView) LayoutInflater.from(getContext()).inflate(R.layout.subscription_cover_view, this, true).findViewById(R.id.subscription_title_async_cover);
        // The wait drawable from the application, center-cropped, is the drawee's placeholder
        // image.
        coverView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getWaitCoverDrawable(), ScalingUtils.ScaleType.CENTER_CROP));
        coverView.setControllerListener(imageListener);
        // The height is in pixels and does not change after construction.
        coverHeight = getResources().getDimensionPixelSize(R.dimen.subscription_title_cover_height);
        // 0 marks that no image has been measured yet.
        coverWidth = 0;
    }

    public void setCoverUrl(String imgUrl)
    {
        // Null or empty URLs are ignored, and the previous coverUrl is kept.
        if (!TextUtils.isEmpty(imgUrl)) {
            coverUrl = imgUrl;
            loadCover();
        }
    }

    private void loadCover()
    {
        // The pair is built from coverUrl and the current size, so the first request carries width
        // 0. Its first and second values go straight to loadImage.
        StringPair builder = ImageUrlCache.getInstance(getContext()).builder()
                .setPartKey(new PartKey(coverUrl))
                .setSize(new Point(coverWidth, coverHeight))
                .toResult();

        coverView.loadImage(builder.getFirst(), builder.getSecond());
    }
}
