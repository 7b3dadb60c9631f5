/*
 * Shows a store element as a banner with a main image, an optional background image and an HTML
 * subtitle, and acts on the element when tapped. setModel binds the element, sets the subtitle and
 * marks the images as pending. The next onMeasure with a positive width records that width and
 * calls loadImages once, which requests images sized from ImageUrlCache. onProgress and
 * onLayoutMetricsChanged move the main image's focus point for active elements, using imageRatio,
 * which the image listener replaces with the loaded height. onClick records the click, then opens
 * a subscription list, the element detail or a deep link.
 */
package com.ralvavan.storekit.view.bannerview.generic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.model.ImageOptions;
import com.ralvavan.dp.kioskwidgets.cache.ImageUrlCache;
import com.ralvavan.dp.kioskwidgets.model.key.StringPair;
import com.ralvavan.dp.kioskwidgets.view.fresco.FocusPointCalculator;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.framework.utils.deeplink.DeepLinkCallback;
import com.ralvavan.storekit.builder.StoreElementBuilder;
import com.ralvavan.storekit.builder.StoreElementBuilderImpl;
import com.ralvavan.storekit.entity.interfaces.ElementInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.entity.types.ElementType;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.resolver.ThumbnailResolver;
import com.ralvavan.storekit.view.BaseStoreElementView;
import com.ralvavan.storekit.view.detailview.subscription.util.SubscriptionDialogLauncher;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

public class CategoryBannerView<T extends ElementInterface> extends BaseStoreElementView<T> implements View.OnClickListener {
    protected CacheSimpleDraweeView imageView;
    protected CacheSimpleDraweeView backgroundView;
    protected TextView descriptionView;
    /**
     * Width taken from the latest measure spec; both image requests use it, and so does the active
     * image's aspect ratio.
     */
    protected int measuredWidth;
    /**
     * Starts true, is set again by setModel and is cleared in onMeasure just before loadImages.
     */
    protected boolean pendingLayout = true;

    /**
     * Holds the model's position until the main image loads, then that image's height in pixels;
     * the focus-point callbacks pass it as the last argument to FocusPointCalculator.
     */
    protected float imageRatio;

    public CategoryBannerView(Context context) {
        super(context);
    }

    @Override
    public void setModel(T model) {
        // Runs first so that this.model already refers to the new element when the lines below
        // read it.
        super.setModel(model);

        pendingLayout = true;
        imageRatio = this.model.getPosition();

        final String subTitle = this.model.getSubtitle();
        // The subtitle is parsed as HTML and shown only for an active element with a non-empty
        // subtitle; otherwise INVISIBLE hides it but keeps its space in the layout.
        if (this.model.isActive() && !TextUtils.isEmpty(subTitle)) {
            descriptionView.setVisibility(VISIBLE);
            descriptionView.setText(Html.fromHtml(subTitle));
        } else {
            descriptionView.setVisibility(INVISIBLE);
        }

    }

    /**
     * Return {@link com.ralvavan.storekit.view.bannerview.generic.ScaleType#FILL } by default
     *
     * @return the scaleType of the banner
     */
    public ScaleType getScaleType() {
        // loadImages maps this value by name to an image-request scale type, so a subclass can
        // return FIT to request fitted images.
        return ScaleType.FILL;
    }

    @Override
    public int getType() {
        return (model).getType().getType();
    }

    @Override
    protected void initialize() {
        super.initialize();

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root adds the layout's views first, so the background and
        // description added below come after them in child order.
        inflater.inflate(R.layout.base_category_banner_layout, this);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        imageView = (CacheSimpleDraweeView) findViewById(R.id.base_category_banner);
        // The placeholder is fitted and centred while the main image loads.
        imageView.getHierarchy().setPlaceholderImage(new
                ScaleTypeDrawable(StoreKitApplication.getInstance().
                getPlaceholderDrawable(getContext()), ScalingUtils.ScaleType.FIT_CENTER));
        imageView.setVisibility(View.VISIBLE);

        // The background is built in code, centre-cropped, and stays hidden until loadImages finds
        // labels for an active element.
        backgroundView = new CacheSimpleDraweeView(getContext());
        backgroundView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        backgroundView.setVisibility(INVISIBLE);
        addView(backgroundView);

        descriptionView = new TextView(getContext());

        // The description fills the banner and centres its text over the images.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

        descriptionView.setLayoutParams(params);
        descriptionView.setGravity(Gravity.CENTER);
        descriptionView.setVisibility(INVISIBLE);

        addView(descriptionView);

        setOnClickListener(this);


    }

    protected void loadImages() {

        final ImageUrlCache imageUrlCache = ImageUrlCache.getInstance(getContext());

        // FILL is the fallback when getScaleType returns null; otherwise the enum name is parsed,
        // so FIT becomes "fit".
        ImageOptions.ScaleType scaleType = ImageOptions.ScaleType.FILL;
        if (getScaleType() != null) {
            scaleType = ImageOptions.ScaleType.parseScaleType(getScaleType().getName());
        }

        List<String> labels = model.getLabels();

        // A background needs an active model with at least one label; it is requested as a PNG
        // measuredWidth wide and as tall as the model's position.
        if (model != null && model.isActive() && labels != null && !labels.isEmpty()) {
            backgroundView.setVisibility(View.VISIBLE);

            StringPair backgroundUrl = imageUrlCache.builder()
                    .setSize(new Point(measuredWidth, model.getPosition()))
                    .setKeys(labels)
                    .setType(scaleType)
                    .setFormat(ImageOptions.ImageFormat.PNG)
                    .toResult();
            backgroundView.loadImage(backgroundUrl.getFirst(), backgroundUrl.getSecond());
        } else {
            backgroundView.setVisibility(INVISIBLE);
            // With no background, the main image's focus point is reset to the centre.
            imageView.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.5f));
        }

        //Configuration du ImageView Principal
        final List<String> mediaUrls = model.getMediaUrls();
        if (mediaUrls != null && !mediaUrls.isEmpty()) {
            imageView.setVisibility(VISIBLE);

            final int targetHeight;
            // Active elements get a taller image: a position of 500 gives round(500 × 1.6) = 800,
            // while an inactive element keeps 500.
            if (model.isActive()) {
                float value = (1600 / 1000f);
                targetHeight = Math.round(model.getPosition() * value);
            } else {
                targetHeight = model.getPosition();
            }

            // The request also carries the model's title as its background colour and is sized
            // measuredWidth × targetHeight.
            StringPair backgroundUrl = imageUrlCache.builder()
                    .setSize(new Point(measuredWidth, targetHeight))
                    .setKeys(model.getMediaUrls())
                    .setBackgroundColor(model.getTitle())
                    .setType(scaleType)
                    .toResult();
            // The image view is added back only when it has no parent, so repeated loads never add
            // it twice.
            if (imageView.getParent() == null) {
                addView(imageView);
            }

            imageView.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {

                }

                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                              @Nullable Animatable anim) {

                    if (imageInfo != null) {
                        // From here on imageRatio holds the loaded image's height, not the model's
                        // position.
                        imageRatio = imageInfo.getHeight();

                        // Skipping a zero target height avoids dividing by zero; with width 1080
                        // and target height 800 the aspect ratio is 1.35.
                        if (model.isActive() && !(targetHeight == 0)) {
                            imageView.setAspectRatio((float) measuredWidth / targetHeight);

                            // Once the image is in place, the focus point is recomputed right away
                            // from the parent's height, with the other two arguments set to 0.
                            if ((CategoryBannerView.this.getParent()) != null) {
                                onProgress(((View) (CategoryBannerView.this.getParent())).getHeight(),
                                        0, 0);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String id, Throwable throwable) {

                }
            });
            imageView.loadImage(backgroundUrl.getFirst(), backgroundUrl.getSecond());
        } else {
            imageView.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The width is recorded on every measure, even when no load is pending.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Images load at most once per setModel, on the first measure with a model bound and a
        // positive width.
        if (pendingLayout && model != null && measuredWidth > 0) {
            pendingLayout = false;
            loadImages();
        }


    }

    @Override
    public void onProgress(int parentHeight, int parentWidth, int parentTop) {
        // Focus tracking applies only to an active element that is attached to a parent.
        if ( model != null && model.isActive() && getParent() != null) {
            imageView.getHierarchy().setActualImageFocusPoint(FocusPointCalculator.computeFocusPoint(getHeight(),
                    parentHeight, getTop(), imageRatio));
        }
    }

    @Override
    public void onLayoutMetricsChanged(int offsetMax, int portionBuffer, int offsetCurrent, float heightRatio) {
        // Same rule as onProgress, using layout metrics instead of the parent height.
        if (model != null && model.isActive() && getParent() != null) {
            // The arguments go to FocusPointCalculator in the order height, offsetMax,
            // heightRatio, imageRatio.
            this.imageView.getHierarchy().setActualImageFocusPoint(FocusPointCalculator.computeFocusPoint(getHeight(), offsetMax, heightRatio, imageRatio));
        }
    }

    @Override
    public boolean blocksTouch() {
        return false;
    }

    @Override
    public void onClick(View v) {
        String url = model.getUrl();
        // A click does anything only when the element has a URL or at least one tag.
        if (model != null && (!TextUtils.isEmpty(url) || (model.getTags() != null && !model.getTags().isEmpty()))) {
            trackClick(model);
            // A missing URL, or one whose parsed scheme is empty, stays inside the store:
            // subscription elements open a subscription list built from their tags, and every
            // other element opens its detail.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(Uri.parse(url).getScheme())) {
                if (model.getType() == ElementType.SUBSCRIPTION) {
                    SubscriptionDialogLauncher
                            .getInstance()
                            .showSubscriptionList(getContext(), model.getTags(), StoreElementBuilderImpl.BaseBuilderImpl.ActionType.se_subscription.name());
                } else {
                    openElementDetail();
                }
            } else {
                final StoreKitApplication storeKitApplication = StoreKitApplication.getInstance();
                // getContext() is cast to AppCompatActivity, so the banner must be hosted by one
                // for links with a scheme.
                storeKitApplication.getDeepLinkHandler().handleUri((AppCompatActivity) getContext(), Uri.parse(url), new DeepLinkCallback() {
                    @Override
                    public void onIntent(@Nullable Intent intent) {
                        // The handler may answer with no intent, and in that case nothing is
                        // started.
                        if (intent != null) {
                            getContext().startActivity(intent);
                        }
                    }
                }, null);
            }
        }
    }

    /**
     * Records a click once the thumbnail URL resolves, building an element event that carries the
     * thumbnail URL as its name, the model, its store model as style and status code 0; a null
     * model records nothing.
     */
    public void trackClick(final StoreElementInterface model) {
        if (model != null) {
            loadThumbnail(model, new ThumbnailResolver.TextCallback() {

                @Override
                public void onResolved(String thumbnailUrl) {
                    StoreElementBuilder builder = StoreKitApplication.getInstance()
                            .getStoreKitControllerFactory().getStoreElementBuilder();
                    builder.apply(builder.element()
                            .withName(thumbnailUrl)
                            .withElement(model)
                            .withStyle(model.getStoreModel())
                            .withStatusCode(0));
                }
            });
        }
    }

}
