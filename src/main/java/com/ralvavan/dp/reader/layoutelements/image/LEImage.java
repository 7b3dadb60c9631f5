/*
 * Shows one image inside a layout element, in one of four view modes chosen at construction: an
 * animated Ken Burns view, a pan-and-zoom view, a pan-only view, or a plain ImageView. onStartShow
 * picks the source in this order: a stored camera screenshot for the current orientation,
 * otherwise a path from resolveFileSource. loadSampledAsync or BitmapCache-backed decoding then
 * turns the file into a bitmap, and postBitmap hands it to ShowBitmapRunnable on the UI thread.
 * When the cache evicts an entry, onEntryRemoved clears the view and sets loadPending, and the
 * next onStartHide reloads it on the shared single-thread executor. Camera capture actions store
 * the screenshot paths that loadScreenshot later prefers.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementIdStore;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraActionListener;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureActivity;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status.LoadState;
import com.ralvavan.dp.reader.model.actions.AveActionCameraCapture;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ReaderEvents;
import com.ralvavan.dp.reader.storage.ReaderStorage;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.cache.OnEntryRemovedListener;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.widgets.KenBurnsImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every cache get and put passes this instance as the removal listener, so evictions come back
 * through onEntryRemoved; camera actions arrive through onAction.
 */
public class LEImage extends LayoutElement<LEImageDescription> implements CameraActionListener,
        OnEntryRemovedListener {

    /**
     * Cache key that unload removes from BitmapCache when the cache is near its limit.
     */
    protected String cacheKey = "";
    /**
     * Set when this element's cache entry is invalidated or evicted; onStartHide then starts a
     * LoadImageTask, and a successful task clears it.
     */
    protected boolean loadPending = false;
    /**
     * While true, loadScreenshot reuses the cached screenshot entry. onAction resets it so a newly
     * captured file is read again instead of a stale cached bitmap.
     */
    protected boolean screenshotCached;
    
    /**
     * Records the last bitmap decoded with options that asked for inSampleSize above 1.
     */
    protected Bitmap lastSampledBitmap = null;

    public enum LEImageMode {
        KenBurns, PanZoom, Background, PanCannotZoom
    }

    /**
     * Static, so the reload tasks of all LEImage instances run one after another on one thread.
     */
    private static SingleThreadExecutor executor = new SingleThreadExecutor();

    /**
     * Path of the image being shown. onStartShow resets it, and loadScreenshotFile or
     * resolveFileSource fill it. Background tasks read the field when they run, not when they are
     * created.
     */
    protected String imagePath;
    /**
     * Prepended to the path before hashing the cache key, so the same file can hold separate cache
     * entries under different prefixes.
     */
    protected String prefixCacheName;

    /**
     * Non-null while a reload is in flight. onImageLoaded compares against it, so results of
     * cancelled or replaced tasks are dropped.
     */
    private LoadImageTask loadTask = null;

    /**
     * Fixed by the constructor; only the view matching this mode is created, and the other three
     * view fields stay null.
     */
    private LEImageMode mode;
    private KenBurnsImageView kenBurnsView;
    private PanZoomImageViewEventWell panZoomView;
    private PanNoZoomImageViewEventWell panNoZoomView;
    private ImageView backgroundView;
    /**
     * When set and the input is not crypted, decoded bitmaps get a black shadow border before
     * caching.
     */
    protected boolean shadowDisplay;
    private TextView captionView;
    
    protected boolean autoStart;
    protected boolean kenBurnsEnabled;
    protected boolean imageLoaded;
    /**
     * True between onLoad and onPause; ShowBitmapRunnable starts the animation only while it is
     * set.
     */
    protected boolean shownOnScreen;
    /**
     * Defers decoding until setFactorScale sees a parent scale above 1; while set, postBitmap
     * results are not applied to the view.
     */
    protected boolean loadOnlyAfterScale;
    protected boolean colorFiltered;
    /**
     * Switches resolveFileSource to prefer the main source over the thumbnail, and stops
     * onStartShow from blanking animated images.
     */
    protected boolean bestQualityKept;

    /**
     * Static and filled once by the first onStartShow; computeMaxSize uses it when display metrics
     * report zero.
     */
    protected static Point screenSize = null;

    private ImageEventWellListener eventWellListener;
    
    /**
     * Used by onEntryRemoved to move view changes onto the main thread when eviction happens
     * elsewhere.
     */
    private Handler handler;

    /**
     * Initialize the LEImage Component to be displayed in KenBurns mode.
     */
    public LEImage(Context context) {
        this(context, LEImageMode.KenBurns);
    }

    /**
     * Initialize the LEImage Component to be displayed in the given mode.
     */
    public LEImage(Context context, LEImageMode mode) {
        super(context);
        
        handler = SafeHandler.getInstance().createHandler();
        this.mode = mode;

        autoStart = true;
        kenBurnsEnabled = true;
        imageLoaded = false;
        shownOnScreen = false;
        loadOnlyAfterScale = false;
        colorFiltered = false;
        bestQualityKept = false;

        eventWellListener = new ImageEventWellListener(this);

        // ViewGroups skip their own drawing by default; this turns drawing back on for the element
        // itself.
        setWillNotDraw(false);
        initViews();
    }

    protected void initViews() {
        // Caption bar is 25dp high at the bottom, with white single-line text ellipsized at the
        // end on a translucent dark grey background. It starts hidden until updateCaption decides.
        captionView = new TextView(getContext());
        captionView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(25), Gravity.BOTTOM));
        captionView.setBackgroundColor(Color.argb(150, 50, 50, 50));
        captionView.setPadding(DensityUtils.dpToPx(8), 0, DensityUtils.dpToPx(8), 0);
        captionView.setGravity(Gravity.CENTER);
        captionView.setTextSize(14);
        captionView.setSingleLine();
        captionView.setEllipsize(TruncateAt.END);
        captionView.setTextColor(Color.WHITE);
        captionView.setVisibility(View.GONE);

        // Background mode, and any other value, falls through to initialize(), which creates a
        // plain ImageView.
        if (mode == LEImageMode.KenBurns) {
            initKenBurns();
        } else if (mode == LEImageMode.PanZoom) {
            initPanZoom();
        } else if (mode == LEImageMode.PanCannotZoom) {
            initPanNoZoom();
        } else {
            initialize();
        }

        // The caption is added last, while every image view is inserted at index 0, so the caption
        // always draws above the image.
        addView(captionView);

    }

    protected void initKenBurns() {
        kenBurnsView = new KenBurnsImageView(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        kenBurnsView.setLayoutParams(params);
        kenBurnsView.setScaleType(ScaleType.FIT_CENTER);

        // Index 0 keeps the image under the caption view.
        addView(kenBurnsView, 0);
    }

    protected void initPanZoom() {
        panZoomView = new PanZoomImageViewEventWell(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        panZoomView.setLayoutParams(params);
        panZoomView.setScaleType(ScaleType.FIT_CENTER);

        addView(panZoomView, 0);
    }

    protected void initPanNoZoom() {
        panNoZoomView = new PanNoZoomImageViewEventWell(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        panNoZoomView.setLayoutParams(params);
        panNoZoomView.setScaleType(ScaleType.FIT_CENTER);

        addView(panNoZoomView, 0);
    }

    protected void initialize() {
        backgroundView = new ImageView(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundView.setLayoutParams(params);
        backgroundView.setScaleType(ScaleType.FIT_CENTER);

        addView(backgroundView, 0);
    }

    /**
     * Only acts in KenBurns mode. The relative content rect is applied even when Ken Burns is
     * disabled; the easing, fit mode and timing values need kenBurnsEnabled and non-null settings.
     */
    private void applyKenBurnsSettings(LEImageDescription.KenBurnsSettings kenBurnsSettings) {
        if (mode == LEImageMode.KenBurns) {
            if (kenBurnsView != null && description != null
                    && description.getRelativeContentRect() != null)
                kenBurnsView.setRelativeContentRect(description.getRelativeContentRect());

            if (kenBurnsEnabled && kenBurnsSettings != null) {
                kenBurnsView.setCurve(kenBurnsSettings.getEasing());
                kenBurnsView.setFitMode(kenBurnsSettings.getFitMode());
                kenBurnsView.setDelay(kenBurnsSettings.getStartScale());
                kenBurnsView.setDuration(kenBurnsSettings.getEndScale());
            }
        }
    }

    @Override
    public void onStartShow() {
        // screenSize is static, so the display is measured once for all instances in the process.
        WindowManager wm = (WindowManager) getContext().getSystemService(Activity.WINDOW_SERVICE);
        if (screenSize == null) {
            Display display = wm.getDefaultDisplay();
            screenSize = new Point();
            display.getSize(screenSize);
        }

        applyKenBurnsSettings(description.getKenBurns());

        // When the element is not visible, the decode below asks for a sample size of 4 to save
        // memory.
        boolean isVisibleImageView = getDPVisibility();

        updateCaption();
        // Cleared so a path from an earlier show is not reused; loadScreenshot or the source
        // lookup below set it again.
        imagePath = "";

        // A stored camera screenshot takes priority over the description's sources.
        boolean screenshotViewLoaded = loadScreenshot();

        // Animated descriptions start blank unless best quality is kept, the mode is
        // PanCannotZoom, or a screenshot loaded; nothing is decoded in that case.
        if (description.isAnimated() && !bestQualityKept && mode != LEImageMode.PanCannotZoom
                && !screenshotViewLoaded) {
            setBackgroundColor(Color.TRANSPARENT);
            getImageView().setImageBitmap(null);
        } else if (!screenshotViewLoaded) {

            FileSource fileSource = resolveFileSource();

            // resolveFileSource may already have composed imagePath itself (muted thumbnail case);
            // the source path is used only when it did not.
            if (imagePath.equals("") && fileSource != null)
                imagePath = fileSource.getAbsolutePath();

            // With loadOnlyAfterScale set, decoding is left to setFactorScale.
            if (!TextUtils.isEmpty(imagePath) && !loadOnlyAfterScale) {
                // Only KenBurns mode marks the image as loaded before the asynchronous decode
                // finishes.
                if (mode == LEImageMode.KenBurns)
                    imageLoaded = true;

                try {
                    loadSampledAsync(!isVisibleImageView);

                } catch (Exception e) {
                    Log.e("LEImage", "Error with decodeFile.");
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setFactorScale(double factorScale) {
        super.setFactorScale(factorScale);

        // The imageLoaded guard starts at most one BackgroundLoadTask while the scale stays above
        // 1. For example, a parent scale of 1.5 triggers a load, and a later 1.0 calls unload,
        // which clears the flag so the next zoom-in loads again.
        if (loadOnlyAfterScale) {
            if (parentScale > 1.0f && !imageLoaded) {
                imageLoaded = true;
                new BackgroundLoadTask().execute();
            } else if (parentScale <= 1.0f) {
                unload();
            }
        }
    }

    @Override
    public void onStartHide() {
        // Reloads an evicted or invalidated image once no task is running, and marks the content
        // as loading until LoadImageTask finishes.
        if (loadPending && loadTask == null) {
            setLoadContentState(LoadState.Loading);
            loadTask = new LoadImageTask(imagePath);
            loadTask.executeOnExecutor(executor);
        }

        loadScreenshot();
    }

    @Override
    public void onLoad() {
        // The animation starts only if autoStart is set and the Ken Burns view reports it has its
        // frames.
        if (canAnimate()) {
            kenBurnsView.setAutoStart(autoStart);

            if (autoStart && isKenBurnsReady()) {
                kenBurnsView.startDelayedAnimation();
            }
        }

        shownOnScreen = true;
    }

    @Override
    public void onPause() {
        // Stops a running animation and cancels any pending reload, so a late result is not
        // applied while paused.
        if (canAnimate() && kenBurnsView.isAnimationRunning()) {
            kenBurnsView.stopAnimationWithCurrent();
        }

        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }

        shownOnScreen = false;
    }

    @Override
    public void onStop() {
        // Resets the Ken Burns view and the pan-zoom state, so the next show starts from the
        // initial framing.
        if (canAnimate()) {
            kenBurnsView.reinit();
        }

        if (mode == LEImageMode.PanZoom) {
            panZoomView.resetPanZoom();
        }
    }

    @Override
    public void onUnload() {

    }

    @Override
    public void onAfterLoad() {
        super.onAfterLoad();
        loadScreenshot();
    }

    @Override
    public void unload() {
        // The decoded bitmap stays in the cache for fast reuse unless the cache is near its limit.
        imageLoaded = false;

        BitmapCache cache = BitmapCache.getInstance(getContext());

        if (cache.isNearLimit())
            cache.remove(cacheKey);
    }

    /**
     * Define if the best quality source should be used when resolving the
     * file source.
     */
    public void setBestQualityKept(boolean bestQualityKept) {
        this.bestQualityKept = bestQualityKept;
    }

    public PanZoomImageViewEventWell getPanZoomImageViewEventWell() {
        return panZoomView;
    }

    public PanNoZoomImageViewEventWell getPanCannotZoomImageViewEventWell() {
        return panNoZoomView;
    }

    public KenBurnsImageView getKenBurnsImageView() {
        return kenBurnsView;
    }

    public void setLoadOnlyAfterScale(boolean loadOnlyAfterScale) {
        this.loadOnlyAfterScale = loadOnlyAfterScale;
    }

    /**
     * Returns the one view created for the current mode; Background mode and any other mode use
     * backgroundView.
     */
    protected ImageView getImageView() {

        if (mode == LEImageMode.KenBurns)
            return kenBurnsView;
        else
            if (mode == LEImageMode.PanZoom)
                return panZoomView;
            else
                if (mode == LEImageMode.PanCannotZoom)
                    return panNoZoomView;
        return backgroundView;
    }

    public boolean canAnimate() {
        return (kenBurnsView != null && mode == LEImageMode.KenBurns);
    }

    /**
     * Dereferences kenBurnsView directly, so callers check canAnimate or the KenBurns mode first.
     */
    public boolean isKenBurnsReady() {
        return kenBurnsView.isKenBurnsReady();
    }

    public void applyColorFilter() {
        // Tints the Ken Burns drawable, or the pan-zoom drawable if there is no Ken Burns
        // drawable, with semi-transparent black using SRC_ATOP. The flag makes repeated calls
        // no-ops.
        if (!colorFiltered) {
            if (kenBurnsView != null && kenBurnsView.getDrawable() != null)
                kenBurnsView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
            else 
                if (panZoomView != null && panZoomView.getDrawable() != null)
                    panZoomView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);

            colorFiltered = true;
            invalidate();
        }
    }

    public void clearColorFilter() {
        // Mirrors applyColorFilter; it only acts when a filter was applied.
        if (colorFiltered) {
            if (kenBurnsView != null && kenBurnsView.getDrawable() != null)
                kenBurnsView.getDrawable().setColorFilter(null);
            else 
                if (panZoomView != null && panZoomView.getDrawable() != null)
                    panZoomView.getDrawable().setColorFilter(null);

            colorFiltered = false;
            invalidate();
        }
    }

    public void setIsShadowDisplay(boolean value) {
        shadowDisplay = value;
    }

    public String getPrefixCacheName() {
        return prefixCacheName;
    }

    public void setPrefixCacheName(String prefixCacheName) {
        this.prefixCacheName = prefixCacheName;
    }

    /**
     * Directly set a bitmap to the view.
     */
    public void setImageBitmap(Bitmap bmp) {
        ImageView imageView = getImageView();
        imageView.setImageBitmap(bmp);
    }

    @Override
    public void setVisibleBounds(Constants.Rect rect, Constants.Rect rect2) {

    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return eventWellListener;
    }

    @Override
    public void launchFullscreen() {
        openFullscreen();
    }

    /**
     * The caption widgets are changed inside a runnable passed to SafeHandler.postAndWait rather
     * than directly on the calling thread.
     */
    public void updateCaption() {
        SafeHandler.getInstance().postAndWait(new Runnable() {
            @Override
            public void run() {
                // Shown only with showCaption set and non-empty alt text; getAltText must not
                // return null.
                if (description.isShowCaption()
                        && !description.getAltText().contentEquals("")) {

                    captionView.setText(description.getAltText());
                    captionView.setVisibility(VISIBLE);

                } else {
                    captionView.setText("");
                    captionView.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Set the bitmap as source if the component is visible, or not... Depending
     * on the loadOnlyAfterScale parameter and the forceLoad.
     */
    private void setBitmapIfVisible(Bitmap bitmap, boolean forceLoad) {

        // ShowBitmapRunnable always passes forceLoad false, so while loadOnlyAfterScale is set,
        // decoded bitmaps are not applied here.
        if ((!loadOnlyAfterScale || forceLoad)) {
            imageLoaded = true;

            try {
                getImageView().setImageBitmap(bitmap);
                setLoadContentState(LoadState.Loaded);

            } catch (Exception e) {
                Log.e("LEImage", "Error with decodeFile.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the bitmap in ShowBitmapRunnable and hands it to SafeHandler.postAndWait, so the view
     * and Ken Burns setup are changed inside that runnable.
     */
    public void postBitmap(final Bitmap bitmap) {

        ShowBitmapRunnable showBitmapRunnable = new ShowBitmapRunnable(bitmap);

        SafeHandler.getInstance().postAndWait(showBitmapRunnable);
    }

    protected void invalidateCache(String imagePath2) {
        // The key is built the same way as in decodeWithFallback, so it hits the same entry; for
        // example, prefix "p" and path "/a.jpg" hash "p/a.jpg". Setting loadPending makes the next
        // onStartHide reload.
        String key = MD5.getHashString(prefixCacheName != null ? prefixCacheName + imagePath2 : imagePath2);
        BitmapCache cache = BitmapCache.getInstance(getContext());
        cache.remove(key);

        loadPending = true;
    }

    public void openFullscreen() {

        // Listeners are notified before the path is resolved and the activity is started.
        EventBus.getInstance().dispatch(new EventHandler1<ImageFullscreenListener>(ImageFullscreenListener.class) {
            @Override
            public void handle(ImageFullscreenListener toDispatch) {
                toDispatch.onFullscreenRequested(LEImage.this);
            }
        });

        String imagePath = description.getMainSource().getAbsolutePath();
        String imageName = description.getFileName();

        // The pan-zoom and tiling choice comes from the description's muted flag.
        boolean isPanZoom = description.isMuted();
        boolean usingTiles;

        // An existing regular file is shown without tiles. For a directory, fileName inside it is
        // tried first, then the folder's own name plus the thumbnail format. For example,
        // "/x/img/" with no "a.png" inside becomes "/x/img/img.jpg" when the format is "jpg".
        if (isPanZoom) {
            usingTiles = true;
            File test = new File(imagePath);

            if (test.exists() && test.isFile()) {
                usingTiles = false;
            } else {
                String pathPrefix = "/";
                if (imagePath.endsWith("/"))
                    pathPrefix = "";

                String tilesPath = imagePath + pathPrefix + imageName;
                if (new File(tilesPath).exists()) {
                    imagePath = tilesPath;
                } else {
                    String[] folders = imagePath.split("/");
                    imagePath = imagePath + pathPrefix + folders[folders.length - 1] + "."
                            + description.getThumbnailFormat();
                }
            }
        } else {
            usingTiles = false;
        }

        // fittedRect supplies the real width and height extras and must not be null.
        Rect fittedRect = description.getFittedRect();

        Intent intent = new Intent(getContext(), LEImageFullScreenActivity.class);
        intent.putExtra("ImagePath", imagePath);
        intent.putExtra("ImageCaption", description.getTag());
        intent.putExtra("bckColor", description.getRotation());
        intent.putExtra("usingTiles", usingTiles);
        intent.putExtra("panZoom", isPanZoom);
        intent.putExtra("tileSize", description.getQuality());
        intent.putExtra("imageFormat", description.getDisplayName());
        intent.putExtra("imgRealWidth", fittedRect.width());
        intent.putExtra("imgRealH", fittedRect.height());

        Context context = getContext();
        // The reader event is only sent when the context is an AVEReaderContext.
        if (context instanceof AVEReaderContext) {
            ReaderEvents.dispatchForElement((AVEReaderContext) context, 1051,
                    getLayoutElementDescription());
        }

        getContext().startActivity(intent);

        // The fade-in transition can only be set when the context is an Activity.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
        }
    }

    /**
     * Set the bottom offset of the captionView. If is -1, the default margin
     * is kept.
     */
    public void setOffsetForCaption(int offset) {

        // Parameters are rebuilt from scratch with the same 25dp bottom layout as initViews, so
        // passing -1 restores the initial placement.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(25), Gravity.BOTTOM);

        if (offset != -1) {
            layoutParams.bottomMargin = offset;
        }

        captionView.setLayoutParams(layoutParams);
    }

    /**
     * Load the drawn screenshot if exists. Returns if the screenshot is
     * correctly loaded.
     */
    public boolean loadScreenshot() {

        // Paths are stored per element identifier by createCameraIntent; an empty default means no
        // screenshot.
        String vScreenshotPath = LayoutElementIdStore.getInstance().getLayoutElementValue(
                description.getIdentifier(), "vertical_screenshot_path", "");
        String hScreenshotPath = LayoutElementIdStore.getInstance().getLayoutElementValue(
                description.getIdentifier(), "horizontal_screenshot_path", "");

        // Portrait uses the vertical path and landscape uses the horizontal one. If the path for
        // the current orientation is empty, or the orientation is neither, the result is false.
        if (!TextUtils.isEmpty(vScreenshotPath)
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            // The first time after a capture, the cached entry for this path is dropped so the new
            // file is decoded. This also sets loadPending.
            if (!screenshotCached) {
                invalidateCache(vScreenshotPath);
                screenshotCached = true;
            }

            return loadScreenshotFile(vScreenshotPath, "vertical_screenshot_path");
        }

        if (!TextUtils.isEmpty(hScreenshotPath)
                && getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {

            if (!screenshotCached) {
                invalidateCache(hScreenshotPath);
                screenshotCached = true;
            }

            return loadScreenshotFile(hScreenshotPath, "horizontal_screenshot_path");
        }

        return false;
    }

    public boolean loadScreenshotFile(String path, String storeKey) {

        Bitmap screenshot = null;
        File imageFile = new File(path);

        // A missing screenshot file has its stored path blanked, so later calls skip it.
        if (imageFile.exists()) {
            screenshot = decodeBitmap(path);
        } else {
            LayoutElementIdStore.getInstance().putLayoutElementValue(
                    description.getIdentifier(), storeKey, "");
        }

        boolean loaded = false;

        if (screenshot != null && !screenshot.isRecycled()) {
            // Recording the path makes later reloads (LoadImageTask and BackgroundLoadTask) decode
            // the screenshot instead of the description source.
            imagePath = path;
            postBitmap(screenshot);
            loaded = true;
        }

        // Relayout and redraw happen whether or not a screenshot was loaded.
        requestLayout();
        invalidate();

        return loaded;
    }

    /**
     * Ensure that the File exists.
     */
    private File ensureFile(String file) {
        // Creates an empty placeholder file if none exists. An IOException is swallowed, and the
        // File is returned either way.
        File imageFile = new File(file);
        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile();

            } catch (IOException e) {
                // ignored, the file is returned anyway
            }
        }

        return imageFile;
    }

    public FileSource resolveFileSource() {
        FileSource source = null;
        // Without best quality, the thumbnail is preferred. If there is none, a muted description
        // appends the main source directory's own name and the thumbnail format to imagePath and
        // leaves source null; otherwise the main source is used.
        if (!bestQualityKept) {
            source = description.getThumbnailSource();

            if (source == null) {
                if (description.isMuted()) {

                    imagePath = description.getMainSource().getAbsolutePath();
                    File f = new File(imagePath);
                    String fileName = f.getName();

                    imagePath += fileName + "." + description.getThumbnailFormat();

                } else {
                    source = description.getMainSource();
                }

                // Last resort when no source was found: a FileSource built from getFilePath, used
                // only if that file exists.
                if (source == null && description.getFileName() != null) {
                    File file = new File(description.getFilePath());

                    if (file.exists()) {
                        source = new FileSource();
                        source.setRelativePath(file.getName());
                        source.setAbsolutePath(file.getParent() + File.separator + file.getName());
                        source.setType(Constants.FileSourceType.File);
                    }
                }
            }
        } else {
            // With best quality, the main source is preferred and the thumbnail is the fallback.
            // In this branch the local File named imagePath shadows the field, so the field is not
            // changed.
            source = description.getMainSource();

            if (source == null) {
                source = description.getThumbnailSource();
            } else {
                File imagePath = new File(source.getAbsolutePath());

                // A muted description whose main source is an existing directory looks for
                // fileName inside it, and falls back to the thumbnail if that is not a regular
                // file.
                if (description.isMuted() && imagePath.exists() && !imagePath.isFile()) {
                    source = new FileSource();

                    source.setAbsolutePath(description.getMainSource().getAbsolutePath()
                            + File.separator + description.getFileName());

                    imagePath = new File(source.getAbsolutePath());

                    if (!imagePath.exists() || !imagePath.isFile()) {
                        source = description.getThumbnailSource();
                    }
                }
            }
        }

        return source;
    }

    /**
     * Defaults to 2048 px. Elements without Ken Burns whose content rect covers the whole unit
     * square (0,0,1,1) are capped at the larger screen side, still at most 2048. For example, a
     * 1080x1920 screen gives 1920 and a 1600x2560 screen gives 2048.
     */
    private int computeMaxSize() {
        int maxSize = 2048;
        if (description != null && description.getKenBurns() == null
                && description.getRelativeContentRect() != null && description.getRelativeContentRect() != null) {
            if (description.getRelativeContentRect().equals(new RectF(0, 0, 1, 1))) {
                maxSize = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                // Falls back to the stored screen size when display metrics report no size.
                if (maxSize <= 0) {
                    if (screenSize != null)
                        maxSize = Math.max(screenSize.x, screenSize.y);
                }
                maxSize = Math.min(2048, maxSize);
            }
        }
        return maxSize;
    }

    protected Bitmap decodeBitmap(String imagePath) {

        // Fresh options, so this path never carries a caller's sample size.
        BitmapFactory.Options bitmapOption = new BitmapFactory.Options();

        Bitmap bitmap = decodeWithFallback(imagePath, true, computeMaxSize(), bitmapOption);

        return bitmap;
    }

    /**
     * Looks up the MD5 key of prefix plus path, registering this instance for removal callbacks,
     * and decodes only on a miss or a recycled hit. The result, even null, is stored under the
     * same key.
     */
    protected Bitmap decodeWithFallback(String imagePath, boolean tryAgain, int maxSize,
            BitmapFactory.Options bitmapOption) {

        BitmapCache cache = BitmapCache.getInstance(getContext());

        String hash = MD5.getHashString(prefixCacheName != null ? prefixCacheName + imagePath : imagePath);

        Bitmap bitmap = cache.get(hash, this);


        if (bitmap == null || bitmap.isRecycled()) {

            InputStream fis = null;

            try {

                // Plain files are decoded by path, with a 10px black shadow on each side when
                // shadowDisplay is set. Crypted mode decodes from a stream instead.
                if (!InputStreamFactory.getInstance().isZaveCrypted()) {
                    if (shadowDisplay)
                    {
                        bitmap = BitmapUtils.getOptimizedBitmap(imagePath, maxSize, bitmapOption);
                        bitmap = BitmapUtils.addAllAroundShadow(bitmap, new Rect(10, 10, 10, 10), Color.BLACK);

                    }
                    else
                    {
                        bitmap = BitmapUtils.getOptimizedBitmap(imagePath, maxSize, bitmapOption);
                    }

                } else {
                    // isLoop chooses between the factory stream and a plain FileInputStream.
                    if (description.isLoop()) {
                        fis = InputStreamFactory.getInstance().createInputStream(imagePath);
                    } else {
                        fis = new FileInputStream(imagePath);
                    }

                    bitmap = BitmapUtils.getOptimizedBitmap(imagePath, fis, maxSize, bitmapOption);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                cache.clear();

                if (tryAgain) {
                    bitmap = decodeWithFallback(imagePath, false, 512, bitmapOption);
                }
            } finally {
                // fis stays null on the non-crypted path, and closeQuietly accepts that.
                IOUtils.closeQuietly(fis);
            }

            cache.put(hash, bitmap, this);
        }

        // Only callers that requested sampling, such as loadSampledAsync(true) with 4, update
        // lastSampledBitmap.
        if (bitmapOption.inSampleSize > 1)
            lastSampledBitmap = bitmap;


        return bitmap;
    }

    @Override
    public void onAction(AveActionCameraCapture action) {
        // Only this action type opens the camera; values 1 and 2 become the vertical and
        // horizontal ratios. Resetting screenshotCached makes the next loadScreenshot drop the
        // stale cached image.
        if (action.getType() == 832) {
            Intent intent = createCameraIntent(action.getValue(1), action.getValue(2));
            getContext().startActivity(intent);
            screenshotCached = false;
        }
    }

    private Intent createCameraIntent(float maxSizeValue, float minSizeValue) {
        ReaderStorage storage = ReaderStorage.getInstance();
        // Paths are built as root/LEDraw/<identifier><value>.jpg; for example, identifier "el1"
        // and value 1.5 give "el11.5.jpg". Both files are created and stored in
        // LayoutElementIdStore so loadScreenshot can find them later.
        String verticalPath = storage.getRootPath() + File.separator + "LEDraw" + File.separator
                + getLayoutElementDescription().getIdentifier() + maxSizeValue + ".jpg";
        String horizontalPath = storage.getRootPath() + File.separator + "LEDraw" + File.separator
                + getLayoutElementDescription().getIdentifier() + minSizeValue + ".jpg";

        ensureFile(verticalPath);
        ensureFile(horizontalPath);

        LayoutElementIdStore.getInstance().putLayoutElementValue(description.getIdentifier(),
                "vertical_screenshot_path", verticalPath);

        LayoutElementIdStore.getInstance().putLayoutElementValue(description.getIdentifier(),
                "horizontal_screenshot_path", horizontalPath);

        final Intent intent = new Intent(getContext(), CameraCaptureActivity.class);
        intent.putExtra("LayoutElementVRatio", maxSizeValue);
        intent.putExtra("LayoutElementHRatio", minSizeValue);
        intent.putExtra("VerticalLayoutElementImagePath", verticalPath);
        intent.putExtra("horizontalLayoutElementImagePath", horizontalPath);
        return intent;
    }

    /**
     * Internal class used to show the decoded bitmap and set up the Ken Burns
     * animation.
     */
    class ShowBitmapRunnable implements Runnable {

        Bitmap bitmap;

        ShowBitmapRunnable(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {

            // In PanCannotZoom mode a fresh view replaces the old one before each bitmap is set.
            if (mode == LEImageMode.PanCannotZoom) {
                removeView(panNoZoomView);
                initPanNoZoom();
            }

            setBitmapIfVisible(bitmap, false);

            // Drops the runnable's reference once the view holds the bitmap.
            bitmap = null;

            if (mode == LEImageMode.KenBurns) {
                LEImageDescription.KenBurnsSettings kb = description.getKenBurns();

                if (kb != null) {

                    if (kb.getStartRect() != null && kb.getEndRect() != null) {
                        kenBurnsView.initWithStartEndFrames(kb.getStartRect(), kb.getEndRect());
                    } else
                        if (kb.getStartBounds() != null && kb.getEndBounds() != null) {
                            kenBurnsView.initWithStartEndRelativeFrames(kb.getStartBounds(),
                                    kb.getEndBounds(), true);
                        } else
                            if (kb.getDuration() > 0 && kenBurnsEnabled) {
                                kenBurnsView.initWithAmplitude(kb.getDuration());
                            }

                    if (shownOnScreen && autoStart && isKenBurnsReady()) {
                        if (!kenBurnsView.isAnimationRunning()) {
                            kenBurnsView.startDelayedAnimation();
                        }
                    }
                }
            }
        }
    }

    /**
     * Internal class to reload the image once its cache entry has been
     * invalidated.
     */
    private class LoadImageTask extends Task {

        public LoadImageTask(String data) {
            super(data);
        }

        public Bitmap decodeImage() {

            if (isCancelled())
                return null;

            return decodeBitmap(imagePath);
        }

        public void onImageLoaded(Bitmap result) {
            if (isCancelled() || loadTask != this)
                return;

            if (Debug.LOGENABLED) {
                Log.i("Debug", "LEImage Image Loaded!!!!!!");
            }

            getImageView().setImageBitmap(result);
            setLoadContentState(LoadState.Loaded);
            loadPending = false;
            loadTask = null;
        }

        @Override
        public Object doInBackground() {
            return decodeImage();
        }

        @Override
        public void postExecute(Object result) {
            onImageLoaded((Bitmap) result);
        }
    }

    /**
     * Loads the image in the background once the scale requires it and sets it
     * on the backgroundView.
     */
    private class BackgroundLoadTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadBitmap(params);
        }

        protected Bitmap loadBitmap(Void[] params) {
            return decodeBitmap(imagePath);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onBitmapLoaded(bitmap);
        }

        protected void onBitmapLoaded(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (imageLoaded) {
                if (mode == LEImageMode.Background) {
                    backgroundView.setImageBitmap(bitmap);
                }

                setLoadContentState(LoadState.Loaded);
            }
        }
    }

    @Override
    public void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {

        // Only evictions are handled, and only when the element is not animating or its window is
        // not visible. Clearing the view and setting loadPending makes the next onStartHide
        // reload.
        if (evicted && (!isAnimating() || getWindowVisibility() != VISIBLE)) {

            Runnable removeImage = new Runnable() {

                @Override
                public void run() {
                    loadPending = true;
                    getImageView().setImageBitmap(null);
                    setLoadContentState(LoadState.None);
                }
            };

            // The runnable runs immediately on the main thread and is posted there otherwise.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                removeImage.run();
            } else {
                handler.post(removeImage);
            }

            if (Debug.LOGENABLED) {
                Log.i("Debug", "LEImage onEntryRemoved " + key);
            }
        }
    }

    /**
     * Returns 0 for null or any drawable that is not a BitmapDrawable.
     */
    private long getBitmapBytes(Drawable drawable) {
        return (drawable != null && drawable instanceof BitmapDrawable) ? BitmapUtils
                .getAllocationByteCount(((BitmapDrawable) drawable).getBitmap()) : 0;
    }

    /**
     * Reports the bytes allocated by the bitmaps held in backgroundView and kenBurnsView; the pan
     * views are not counted.
     */
    @Override
    protected long getLoadTime() {
        long result = 0;

        result += backgroundView != null ? getBitmapBytes(backgroundView.getDrawable()) : 0;
        result += kenBurnsView != null ? getBitmapBytes(kenBurnsView.getDrawable()) : 0;

        return result;
    }

    public void setBitmapFromFileSource(FileSource fileSource) {

        // An empty path posts null, which clears the image. Otherwise the file is decoded on the
        // calling thread before posting.
        if (TextUtils.isEmpty(fileSource.getAbsolutePath()))
            postBitmap(null);
        else
            postBitmap(decodeBitmap(fileSource.getAbsolutePath()));
    }

    /**
     * Decodes the image asynchronously, sampled by 4 when requested.
     */
    private void loadSampledAsync(boolean sampled) {

        final BitmapFactory.Options option = new BitmapFactory.Options();

        option.inSampleSize = 1;

        if (sampled)
            option.inSampleSize = 4;

        final int maxSize = computeMaxSize();


        if (!TextUtils.isEmpty(imagePath)) {
            new AsyncTask<Object, Object, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Object... param) {

                    return decodeInBackground(param);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    onBitmapDecoded(bitmap);
                }

                protected Bitmap decodeInBackground(Object... param) {

                    Bitmap bitmap = null;
                    try {
                        bitmap = decodeWithFallback(imagePath, true, maxSize, option);

                    } catch (Exception e) {
                        Log.e("LEImage", "Error with decodeFile.");
                        e.printStackTrace();
                    }

                    return bitmap;
                }

                protected void onBitmapDecoded(Bitmap bitmap) {
                    // Null or recycled results are ignored, so a failed decode leaves the current
                    // image in place.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        postBitmap(bitmap);
                    }

                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    @Override
    public void setVisibility(int value) {

        int previousVisibility = getVisibility();
        super.setVisibility(value);

        // Becoming visible decodes at full resolution. Becoming hidden detaches the current
        // bitmap, starts a decode sampled by 4, and re-adds the image view at index 0 under the
        // caption.
        if (value == VISIBLE && previousVisibility != VISIBLE) {
            loadSampledAsync(false);
        } else if (value != VISIBLE && previousVisibility == VISIBLE && getImageView() != null) {

            removeView(getImageView());

            if (getImageView().getDrawable() != null) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) getImageView().getDrawable();
                Bitmap bitmap = bitmapDrawable.getBitmap();
                getImageView().setImageBitmap(null);
            }

            loadSampledAsync(true);

            addView(getImageView(), 0);
        }
    }

    @Override
    public void animateVisibility(int value, long delay) {

        int previousVisibility = getVisibility();
        // Visibility is applied at once through super.setVisibility, which skips this class's
        // override, so hiding here starts no sampled reload. Only becoming visible triggers a
        // full-resolution decode before the animation.
        super.setVisibility(value);

        if (value == VISIBLE && previousVisibility != VISIBLE) {
            loadSampledAsync(false);
        }

        super.animateVisibility(value, delay);
    }
}
