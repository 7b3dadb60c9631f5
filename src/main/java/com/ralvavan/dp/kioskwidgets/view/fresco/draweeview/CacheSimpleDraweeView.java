/*
 * Loads an image through Fresco in one of two ways, chosen by a connectivity check that is cached
 * across all instances. When the device is connected, or there is no main URL, a regular
 * controller is built, with the temporary URL as an optional low-resolution request. Otherwise the
 * optional no-internet callback runs and the main URL is fetched straight from the image pipeline.
 * The fetch starts on a background thread and is subscribed to on the UI thread. A successful
 * result is converted to a drawable and set directly on the hierarchy. A failure or empty result
 * drops the URL from ImageUrlCache and falls back to a controller for the temporary URL. The
 * controller listener should be set before loading, because each path reads it at call time.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ralvavan.dp.kioskwidgets.cache.ImageUrlCache;
import com.ralvavan.framework.utils.fresco.BitmapUtils2;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.concurrent.Executor;

import org.apache.commons.lang.StringUtils;

public class CacheSimpleDraweeView extends BoundedDraweeView
{
    /**
     * Attached to every controller this class builds, and called by hand after a bitmap is set
     * directly.
     */
    protected ControllerListener<ImageInfo> controllerListener;

    /**
     * Static, so every instance and subclass shares the last connectivity result; null is read as
     * offline.
     */
    protected static NetworkInfo activeNetworkInfo = null;
    /**
     * Shared by all instances; loadImage uses it under one key to limit how often connectivity is
     * queried.
     */
    public static CacheRequestTimer<String> requestTimer = new CacheRequestTimer<String>(15000L);

    private ActionOnNoInternet actionOnNoInternet;

    public CacheSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy)
    {
        super(context, hierarchy);
    }

    public CacheSimpleDraweeView(Context context)
    {
        super(context);
    }

    public CacheSimpleDraweeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CacheSimpleDraweeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * urlTemp is an optional placeholder or low-resolution URL and url is the final image.
     */
    public void loadImage(final String urlTemp, final String url)
    {
        // Clears the previous image before the new load and sets the fade to the platform's medium
        // animation time.
        getHierarchy().reset();
        getHierarchy().setFadeDuration(getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));

        // we test the network only if we should test it again
        if (!requestTimer.isUpToDate("NETWORK_KEY_SIMPLE_DRAWEE"))
        {
            // request activeNetworkInfo
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, which the check below
            // reads as offline.
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            requestTimer.add("NETWORK_KEY_SIMPLE_DRAWEE");
        }

        // An empty url takes the normal path even offline, because there is nothing to fetch from
        // the network.
        if ( (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected())
                || TextUtils.isEmpty(url))
        {
            // If network connected or no url to load
            final PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            // The low-resolution request is added only when urlTemp is non-empty.
            if (StringUtils.isNotEmpty(urlTemp))
            {
                controller.setLowResImageRequest(ImageRequest.fromUri(urlTemp));
            }
            controller.setImageRequest(ImageRequest.fromUri(url));
            controller.setControllerListener(controllerListener);

            setController(controller.build());
        }
        else
        {
            // Offline with a real URL: the bitmap may still come from one of the pipeline's
            // caches.
            loadImageAsync(urlTemp, url);
        }
    }

    /**
     * Notifies the no-internet callback first, then fetches url straight from the pipeline instead
     * of through a controller.
     */
    protected void loadImageAsync(final String urlTemp, final String url)
    {
        if (actionOnNoInternet != null)
        {
            actionOnNoInternet.onNoInternet();
        }

        // FULL_FETCH as the lowest level lets the pipeline go past its caches to a full fetch if
        // needed.
        final ImagePipeline pipeline = Fresco.getImagePipeline();
        // image request
        final com.facebook.imagepipeline.request.ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(
                Uri.parse(url))
                .setRequestPriority(com.facebook.imagepipeline.common.Priority.HIGH)
                .setLowestPermittedRequestLevel(com.facebook.imagepipeline.request.ImageRequest.RequestLevel.FULL_FETCH).build();
        // image datasource asynchronously loading.
        final DataSubscriber subscriber = new BaseDataSubscriber<CloseableReference<CloseableImage>>()
        {

            @Override
            public void onFailureImpl(DataSource dataSource)
            {
                // The URL is removed so a later lookup asks the server again. The fallback is
                // shown only when urlTemp exists and differs from url, so the same failing URL is
                // not loaded again.
                ImageUrlCache.getInstance(getContext()).removeByUrl(url);
                if (urlTemp != null && !urlTemp.equals(url))
                {
                    postShowImage(urlTemp);
                }
            }

            @Override
            public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource)
            {
                // Intermediate results are ignored; only the finished result is displayed.
                if (dataSource.isFinished())
                {
                    CloseableReference<CloseableImage> result = dataSource.getResult();
                    if (result != null)
                    {
                        try
                        {
                            // A clone is passed because showBitmapReference closes its own
                            // reference later on another thread, while this one is closed in
                            // finally.
                            showBitmapReference(result.clone());
                        }
                        finally
                        {
                            CloseableReference.closeSafely(result);
                        }
                    }
                    else
                    {
                        // We must remove the url from cache to ask the server for the correct one.
                        ImageUrlCache.getInstance(getContext()).removeByUrl(url);
                        // A finished source with no result is handled like a failure: drop the URL
                        // and show urlTemp.
                        postShowImage(urlTemp);
                    }
                }
            }
        };

        // Wait the subscriber to be on the main thread
        try
        {
            // The fetch starts in doInBackground, and the subscription is made in onPostExecute,
            // on the UI thread.
            new AsyncTask()
            {

                @Override
                protected Object doInBackground(Object[] params)
                {
                    return fetch((Void[]) params);
                }

                @Override
                protected void onPostExecute(Object result)
                {
                    subscribe((DataSource) result);
                }

                protected DataSource fetch(Void... params)
                {
                    // Runs on a background thread.
                    return pipeline.fetchDecodedImage(imageRequest, null);
                }

                protected void subscribe(final DataSource dataSource)
                {
                    // Runs on the UI thread.
                    super.onPostExecute(dataSource);
                    // The executor runs subscriber callbacks on whichever thread delivers them. An
                    // exception from a callback falls back to urlTemp, posted to the UI thread.
                    dataSource.subscribe(subscriber,
                            new Executor()
                            {
                                // Runs on any thread.
                                @Override
                                public void execute(Runnable command)
                                {
                                    try
                                    {
                                        command.run();
                                    }
                                    catch (Exception e)
                                    {
                                        postShowImage(urlTemp);
                                    }
                                }
                            });
                }
            }.execute(new Void[0]);
        }
        catch (Exception ex)
        {
            // If the task cannot be started, urlTemp is shown at once on the current thread.
            showCachedImage(urlTemp);
        }
    }

    /**
     * Builds a controller for urlTemp alone and passes the current controller as the old one so
     * Fresco can reuse it.
     */
    private void showCachedImage(String urlTemp)
    {
        setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(urlTemp))
                .setControllerListener(controllerListener)
                .setOldController(getController()).build());
    }

    /**
     * Posts to a UI-thread handler so pipeline callbacks running on other threads can safely
     * change the view.
     */
    private void postShowImage(final String urlTemp)
    {
        Runnable run = new Runnable()
        {

            @Override
            public void run()
            {
                showCachedImage(urlTemp);
            }
        };

        SafeHandler.getInstance().createUIHandler().post(run);
    }

    /**
     * Takes ownership of reference. The drawable is built on a background thread and applied on
     * the UI thread, and reference is closed there.
     */
    private void showBitmapReference(final CloseableReference<CloseableImage> reference)
    {
        if (reference != null)
        {
            final Resources resources = getResources();
            new AsyncTask()
            {
                @Override
                protected Object doInBackground(Object[] params)
                {
                    return convert((Void[]) params);
                }

                @Override
                protected void onPostExecute(Object result)
                {
                    apply((Drawable) result);
                }

                protected Drawable convert(Void... params)
                {
                    return BitmapUtils2.toDrawable(resources, reference);
                }

                protected void apply(final Drawable drawableTemp)
                {
                    // Runs on the UI thread.
                    super.onPostExecute(drawableTemp);
                    try
                    {
                        // Resetting and removing the controller stops an earlier controller from
                        // replacing the directly set image; setImage uses progress 1 with
                        // immediate display.
                        getHierarchy().reset();
                        setController(null);
                        getHierarchy().setImage(drawableTemp, 1, true);

                        if (controllerListener != null)
                        {
                            // The listener gets a null id and null animatable, with the
                            // CloseableImage passed as the image info.
                            controllerListener.onFinalImageSet(null, reference.get(), null);
                        }
                    }
                    finally
                    {
                        // Closed even when applying the image throws, so the reference is never
                        // leaked.
                        CloseableReference.closeSafely(reference);
                    }
                }
            }.execute(new Void[0]);
        }
    }

    /**
     * The callback is run at the start of each offline load in loadImageAsync.
     */
    public void setActionOnNoInternet(ActionOnNoInternet actionOnNoInternet)
    {
        this.actionOnNoInternet = actionOnNoInternet;
    }

    /**
     * Return the controller listener to be set
     *
     * @return the controller listener
     */
    public ControllerListener<ImageInfo> getControllerListener()
    {
        return controllerListener;
    }

    /**
     * Set the fresco controller listener
     *
     * @param controllerListener the new controller listener
     */
    public void setControllerListener(ControllerListener<ImageInfo> controllerListener)
    {
        this.controllerListener = controllerListener;
    }
}
