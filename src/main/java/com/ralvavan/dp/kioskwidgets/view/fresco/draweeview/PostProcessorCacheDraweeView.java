package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ralvavan.dp.kioskwidgets.cache.ImageUrlCache;
import com.ralvavan.framework.utils.fresco.BitmapUtils2;
import com.ralvavan.framework.utils.fresco.FrescoManager;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * {@link com.facebook.drawee.view.SimpleDraweeView} allowing to send a post
 * processor. The cache of the processed bitmap request the {@link StoreKitBasePostProcessor} to be identical to
 * store at the correct place.
 *
 */
public class PostProcessorCacheDraweeView extends CacheSimpleDraweeView
{

    /**
     * Replaced by each call to setPostProcessorNameAndAction. Null until then, unless
     * setPostprocessor is used.
     */
    private StoreKitBasePostProcessor postprocessor;
    private String postProcessorName;
    private PostProcessorAction postProcessorAction;
    private String url;

    /**
     * Append params to an url
     *
     * @param url
     *            the url where the string will be appended
     * @param params
     *            the string to append
     * @return the url followed by "&" and the params
     */
    public static String appendParam(String url, String params)
    {
        // The url is not checked for an existing query. "a.jpg" with "blur" gives "a.jpg&blur",
        // and a null params appends "null".
        return url + "&" + params;
    }

    /**
     * The url argument is not stored. Use setUrl or setImageUrl.
     */
    public PostProcessorCacheDraweeView(Context context, String url)
    {
        super(context);
    }

    /**
     * Neither url nor action is stored. Use setPostProcessorNameAndAction and setImageUrl.
     */
    public PostProcessorCacheDraweeView(Context context, String url, PostProcessorAction action)
    {
        super(context);
    }

    public PostProcessorCacheDraweeView(Context context)
    {
        super(context);
    }

    public PostProcessorCacheDraweeView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PostProcessorCacheDraweeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public PostProcessorCacheDraweeView(Context context, GenericDraweeHierarchy hierarchy)
    {
        super(context, hierarchy);
    }

    /**
     * Give the post processor name and action. After using this method called {@link #setImageUrl(String)} to load the
     * image.
     *
     * @param postProcessorName
     *            the post processor name, it must be the same everywhere
     * @param postProcessorAction
     *            the post processor action
     */
    public void setPostProcessorNameAndAction(String postProcessorName, PostProcessorAction postProcessorAction)
    {
        this.postProcessorName = postProcessorName;
        this.postProcessorAction = postProcessorAction;
        // Builds a new processor each time, which replaces one set through setPostprocessor. Call
        // setPostprocessor afterwards to override it.
        initPostProcessor();
    }

    /**
     * Load an image using the associated post processor. The post processor name and action should be set with the
     * {@link #setPostProcessorNameAndAction(String, PostProcessorAction)} method.
     */
    public void setImageUrl(String url)
    {
        // With a null urlTemp, an offline call removes url from ImageUrlCache and then loads
        // nothing, because both urls become null.
        loadImage(null, url);
    }

    @Override
    public void loadImage(String urlTemp, String url)
    {
        String urlToUse = urlTemp;
        getHierarchy().reset();
        // request activeNetworkInfo, that give information if the device is connected to the internet (or not)
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Queried on every call; the shared timer of the superclass is not used.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // We are not connected so we must not load the final image
        if ((activeNetworkInfo == null || !activeNetworkInfo.isAvailable() || !activeNetworkInfo.isConnected()) && !TextUtils.equals(urlTemp, url))
        {
            // Offline with differing urls, both urls become urlTemp, so only urlTemp loads, or
            // nothing when urlTemp is null.
            ImageUrlCache.getInstance(getContext()).removeByUrl(url);
            url = urlToUse = urlTemp;
        }

        // url takes priority over urlToUse. When both are null nothing happens, and this.url keeps
        // its previous value.
        if (url != null || urlToUse != null)
        {
            if (url != null)
            {
                this.url = url;
            }
            else
            {
                this.url = urlToUse;
            }

            // The processed image is requested under url + "&" + name, so it is cached apart from
            // the plain image. The name must be identical everywhere for lookups to match.
            final String urlWithAdditionalParams = appendParam(this.url, postProcessorName);

            if (postprocessor != null)
            {
                // The post processor keeps the url with its additional parameter,
                // it is used to compute the cache key of the processed image.
                postprocessor.setUrl2(urlWithAdditionalParams);
            }

            // processed image request
            final com.facebook.imagepipeline.request.ImageRequest processedImageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(urlWithAdditionalParams))
                    .setRequestPriority(Priority.HIGH).setLowestPermittedRequestLevel(com.facebook.imagepipeline.request.ImageRequest.RequestLevel.FULL_FETCH).build();

            final com.facebook.imagepipeline.request.ImageRequest plainImageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.url))
                    .setRequestPriority(Priority.HIGH).setLowestPermittedRequestLevel(com.facebook.imagepipeline.request.ImageRequest.RequestLevel.FULL_FETCH).build();

            final ImagePipeline pipeline = Fresco.getImagePipeline();

            // Both data sources are created up front and handled in the finally block below on
            // every path.
            final DataSource<CloseableReference<CloseableImage>> processedDataSource = pipeline.fetchImageFromBitmapCache(
                    processedImageRequest, null);
            final DataSource<CloseableReference<CloseableImage>> plainDataSource = pipeline.fetchImageFromBitmapCache(
                    plainImageRequest, null);
            try
            {
                CloseableReference<CloseableImage> result = processedDataSource.getResult();
                // With a processed result, the bitmap is set on the hierarchy directly and the
                // controller is removed. Otherwise a controller loads the plain request with
                // postprocessor attached.
                if (result != null)
                {
                    try
                    {
                        BitmapDrawable drawable = BitmapUtils2.toDrawable(getResources(), result);
                        if (drawable != null)
                        {
                            if (postProcessorAction != null)
                            {
                                // On met en place sans faire de TRansitionDrawable
                                postProcessorAction.process(drawable.getBitmap());
                            }
                            setController(null);
                            getHierarchy().setImage(drawable, 1, true);

                            // just call again if image already created.
                            if (postProcessorAction != null)
                            {
                                // The plain image is preferred as the first argument to
                                // onPostProcessed, with the processed result as the fallback.
                                CloseableReference<CloseableImage> plainResult = plainDataSource.getResult();
                                if (plainResult != null)
                                {
                                    try
                                    {
                                        postProcessorAction.onPostProcessed(BitmapUtils2.cloneBitmap(plainResult),
                                                drawable.getBitmap());
                                    }
                                    finally
                                    {
                                        CloseableReference.closeSafely(plainResult);
                                    }
                                }
                                else
                                {
                                    postProcessorAction.onPostProcessed(BitmapUtils2.cloneBitmap(result),
                                            drawable.getBitmap());
                                }
                            }
                        }
                    }
                    finally
                    {
                        CloseableReference.closeSafely(result);
                    }
                }
                else
                {
                    final PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
                    controller.setImageRequest(ImageRequestBuilder.fromRequest(plainImageRequest).setPostprocessor(postprocessor).build());
                    setController(controller.build());
                }
            }
            finally
            {
                processedDataSource.close();
                plainDataSource.close();
            }
        }
    }

    /**
     * Without a postProcessorAction it defers entirely to the base class. Otherwise it processes a
     * copy, stores the result under a cache key built from the request, processes once more and
     * copies the pixels into a new pipeline bitmap.
     */
    private void initPostProcessor()
    {
        postprocessor = new StoreKitBasePostProcessor()
        {

            @Override
            public String getName()
            {
                return postProcessorName;
            }

            @Override
            public CloseableReference<Bitmap> process(Bitmap destBitmap, PlatformBitmapFactory bitmapFactory)
            {
                // The action gets a mutable copy, so destBitmap itself is never modified by
                // processToReference.
                if (postProcessorAction != null)
                {
                    // on clone la bitmap
                    final Bitmap clone = destBitmap.copy(destBitmap.getConfig(), true);

                    CloseableReference<Bitmap> reference = postProcessorAction.processToReference(clone,
                            bitmapFactory);
                    if (reference != null)
                    {
                        // The action sees the input copy together with the new bitmap, before any
                        // caching.
                        postProcessorAction.onPostProcessed(clone, reference.get());

                        CloseableReference<CloseableImage> fullReference = null;
                        CloseableReference<CloseableImage> cachedReference = null;

                        try
                        {
                            // url here is the processor's own inherited field set by setUrl2,
                            // which shadows the view's url. The key is therefore built from url +
                            // "&" + name.
                            com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequest.fromUri(url);
                            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getBitmapCacheKey(request, this);

                            fullReference = CloseableReference.of(
                                    new CloseableStaticBitmap(reference, ImmutableQualityInfo.FULL_QUALITY, 0));
                            cachedReference = Fresco.getImagePipelineFactory().getBitmapCountingMemoryCache().cache(cacheKey, fullReference);

                            // Process twice => for the bitmap in memory cache.
                            Bitmap processedBitmap = postProcessorAction.process(BitmapUtils2.cloneBitmap(fullReference));
                            // If the second pass returns null, the first reference is returned as
                            // is.
                            if (processedBitmap == null)
                            {
                                return reference;
                            }
                            // From here the return value is a new pipeline bitmap with the
                            // dimensions of processedBitmap.
                            CloseableReference.closeSafely(reference);
                            reference = FrescoManager.getPlatformBitmapFactory().createBitmap(
                                    processedBitmap.getWidth(), processedBitmap.getHeight());
                            // TODO optimiser en utilisant le bitmap comme cache immediatement
                            Bitmap destProcessedBitmap = reference.get();
                            // Copies pixel by pixel, so a 100x100 bitmap costs 10000 getPixel and
                            // setPixel pairs.
                            for (int x = 0; x < destProcessedBitmap.getWidth(); ++x)
                            {
                                for (int y = 0; y < destProcessedBitmap.getHeight(); ++y)
                                {
                                    destProcessedBitmap.setPixel(x, y, processedBitmap.getPixel(x, y));
                                }
                            }
                        }
                        finally
                        {
                            CloseableReference.closeSafely(fullReference);
                            CloseableReference.closeSafely(cachedReference);
                        }
                        return reference;
                    }
                    else
                    {
                        // on appelle le callback si le correctif ne retourne rien.
                        postProcessorAction.onPostProcessed(clone, null);
                    }
                }
                // Reached with no action, or after processToReference returned null and
                // onPostProcessed got a null result.
                return super.process(destBitmap, bitmapFactory);
            }
        };

    }

    /**
     * Define the url to used to load the bitmap
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * See {@link #getUrl()}
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Return the post processor represented by this {@link PostProcessorCacheDraweeView}
     *
     * @return the post processor
     */
    public StoreKitBasePostProcessor getPostprocessor()
    {
        return postprocessor;
    }

    /**
     * See {@link #getPostprocessor()}
     */
    public void setPostprocessor(StoreKitBasePostProcessor postprocessor)
    {
        this.postprocessor = postprocessor;
    }

    /**
     * Return the postProcessorName
     *
     * @return the postProcessorName
     */
    public String getPostProcessorName()
    {
        return postProcessorName;
    }

    /**
     * See {@link #getPostProcessorName()}
     */
    public void setPostProcessorName(String postProcessorName)
    {
        this.postProcessorName = postProcessorName;
    }

    /**
     * process runs both on the displayed bitmap and inside the processor. processToReference runs
     * only inside the processor, and a null return there makes onPostProcessed receive null.
     */
    public interface PostProcessorAction
    {
        /**
         * Process the bitmap.
         */
        Bitmap process(Bitmap bitmap);

        /**
         * Process the bitmap.
         */
        CloseableReference<Bitmap> processToReference(Bitmap bitmap, PlatformBitmapFactory bitmapFactory);

        /**
         * Called once the bitmap has been post processed.
         *
         * @param final2
         *            the bitmap
         * @param result
         *            the processed bitmap, or null
         */
        void onPostProcessed(Bitmap final2, @Nullable Bitmap result);
    }

    /**
     * Allow to set the url form cache
     *
     */
    public abstract static class StoreKitBasePostProcessor extends BasePostprocessor
    {
        /**
         * Holds url + "&" + name as set by loadImage. Inside subclasses it shadows the enclosing
         * view's url.
         */
        protected String url;

        /**
         * Set the url cause we can use it to compute the cache key of the processed image. See
         * {@link PostProcessorCacheDraweeView#loadImage(String, String)}
         *
         * @param url
         *            the url with its additional parameter
         */
        public void setUrl2(String url)
        {
            this.url = url;

        }
    }
}
