/*
 * Lets the user paint over a multi-page set of overlay images, with brush stamps, line strokes, an
 * eraser and a flood fill, while the painting is kept in a bitmap shown under the overlay. Touches
 * are mapped through the inverse of the content view's image matrix into bitmap pixels, so
 * strokes, fills and the per-pixel hit mask all share the overlay's coordinate space. Page loads
 * and saves run on worker threads that wait on BooleanLocks; bitmap load callbacks, the end of the
 * fade animations and the save thread release those locks. When the description is locked, each
 * page's painting is stored in ScoreRepository, and a snapshot can be written as a numbered PNG in
 * the public Pictures folder.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.storage.ReaderStorage;
import com.ralvavan.dp.reader.score.ScoreRepository;
import com.ralvavan.dp.reader.engine.EngineEventListener;
import com.ralvavan.dp.reader.layoutelements.ActionListLoadListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementIdStore;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraActionListener;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureActivity;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status.LoadState;
import com.ralvavan.dp.reader.model.actions.AveActionCameraCapture;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.draw.DrawActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.events.EventBus;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.media.BitmapWrapper;
import com.squareup.seismic.ShakeDetector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.apache.commons.io.IOUtils;

/**
 * Layout element that lets the user paint, fill and erase over overlays.
 */
public class DrawLayoutElement extends LayoutElement<LEDrawDescription> implements Animation.AnimationListener, EngineEventListener, ActionListLoadListener<DrawActionDescription>,
        CameraActionListener, BitmapWrapper.BitmapWrapperListener, ShakeDetector.Listener {

    /**
     * A custom @see{FilenameFilter} for a @see{File} directory that matches files on the pattern "{@code Drawing.###.png}". Used to determine the next index to use.
     */
    private final static FilenameFilter drawingFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            // Only the prefix and suffix are checked, so any text between them, numeric or not,
            // reaches nextDrawingFile.
            return filename.startsWith("Drawing.") && filename.endsWith(".png");
        }
    };

    /**
     * Shared by all instances and never modified in this class; used to draw the mask and the
     * snapshot layers at their own pixel size with no offset.
     */
    private final static Matrix identityMatrix = new Matrix();

    /**
     * Returns the file after the highest existing index, padded to at least three digits: with
     * Drawing.001.png and Drawing.007.png present it returns Drawing.008.png, with none it returns
     * Drawing.001.png, and after Drawing.999.png it returns Drawing.1000.png. A matching name
     * whose middle is not an integer, such as Drawing.x.png, makes parseInt throw
     * NumberFormatException to the caller.
     */
    public static File nextDrawingFile(File dir) {
        // Create save dir if it doesn't exists.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Find the max index of drawing.
        int maxDrawingIndex = 0;
        // File.list returns null when the path is not a readable directory; the directory is
        // listed a second time for the loop.
        if (dir.list(drawingFilter) != null) {
            for (String drawing : dir.list(drawingFilter)) {
                // Extracts only the numeric part of the filename.
                String indexStr = drawing.substring("Drawing.".length(), drawing.length() - ".png".length());
                int index = Integer.parseInt(indexStr);
                maxDrawingIndex = Math.max(maxDrawingIndex, index);
            }
        }

        // The pre-increment makes the result one past the highest index, so an existing drawing is
        // never reused.
        return new File(dir, "Drawing." + String.format("%03d", ++maxDrawingIndex) + ".png");
    }

    //
    // UI
    //

    /**
     * Top-level {@link FrameLayout} containing all others. This is so that animations and transformation only need to be applied once to fade in and out.
     */
    private FrameLayout container;

    /**
     * {@link ImageView} displaying the paint bitmap.
     */
    private ImageView contentView;

    /**
     * {@link ImageView} used to draw the foreground as an overlay over the content.
     */
    private ImageView overlayView;

    //
    // Overlay
    //

    /**
     * Per-pixel mask of the overlay: true where the overlay is transparent enough to be painted on.
     */
    private boolean hitMask[][];

    //
    // Drawing
    //


    private BitmapWrapper overlayBitmap = null;
    /**
     * Each wrapper is matched by reference in onValidBitmap and onInvalidBitmap, so replacing one
     * with a new wrapper leaves callbacks from the old one matching no branch.
     */
    private BitmapWrapper brushBitmap = null;
    private BitmapWrapper savedBitmap = null;
    private BitmapWrapper backgroundBitmap = null;

    //
    // State
    //

    private int pageIndex = 0;

    /**
     * Compared with each overlay pixel's alpha (0 to 255) in buildHitMask and taken from the
     * current page's getLayer; with no strokes it is -1, and no alpha is below that.
     */
    private float alphaThreshold;
    /**
     * Set by SnapshotSaveTask and consumed once by onAfterLoad, which then skips reloading the
     * content.
     */
    private boolean skipReload = false;
    /**
     * Set by every invalidateRect call and cleared only by the saveDrawing thread; onStop and
     * turnPage save the page only while it is true.
     */
    private boolean dirty = false;

    //
    // Tools state
    //

    private LEDrawDescription.Tool tool;
    /**
     * Replaced by applyBrushSettings; prepareBrush, stampBrush and paintStroke read size, alpha,
     * rotation and step values from it.
     */
    private LEDrawDescription.BrushSettings brushSettings;

    /**
     * ARGB color used by fills and, via the SRC_IN color filter, as the tint of every brush stamp.
     */
    private int color;

    /**
     * Scratch array for Matrix.mapPoints, shared by mapTouchToBitmap and paintStroke, so its
     * contents are only valid right after the call that filled it.
     */
    private float[] pointBuffer = new float[2];
    /**
     * Last touch position in paint bitmap pixels, written by mapTouchToBitmap and read right after
     * by the stroke, stamp and fill methods.
     */
    private Constants.Point2 touchPoint = new Constants.Point2();

    // Area invalidated after a stroke.
    private RectF dirtyRect = new RectF();

    //
    // Persistence
    //

    /**
     * Pixel buffer used to build the hit mask and to flood fill.
     */
    private int[] pixels = null;

    /**
     * Bitmap holding the user's painting.
     */
    private Bitmap paintBitmap = null;

    /**
     * Draws into paintBitmap; it is null until createPaintCanvas succeeds and after
     * releaseBitmaps, and every touch method checks it before drawing.
     */
    private Canvas paintCanvas = null;

    /**
     * Recomputed from the content view's image matrix on every touch, since the view can rescale
     * between touches.
     */
    private Matrix inverseMatrix = new Matrix();

    /**
     * Paint that is used to draw the brush's bitmap.
     */
    private Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Brush transformation matrix.
     */
    private Matrix brushMatrix = new Matrix();

    /**
     * Per-stamp copy of brushMatrix with the random rotation, scale and centering offset added, so
     * brushMatrix itself keeps only the stroke position.
     */
    private Matrix stampMatrix = new Matrix();

    /**
     * Created lazily at the paint bitmap's size by updateMask and holding white only on the region
     * where a mirrored stroke began.
     */
    private Bitmap maskBitmap = null;

    /**
     * Paint used to clip mirrored strokes to the mask bitmap.
     */
    private Paint maskPaint = new Paint();

    /**
     * Paint for the offscreen layer of mirrored strokes; it gets DST_OUT when the eraser is
     * mirrored, so the whole layer removes paint when composited.
     */
    private Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    //
    // Animation
    //

    private Animation fadeOutAnimation2 = new AlphaAnimation(1.0f, 0.0f);
    /**
     * Both fades last 250 ms; the fade-out keeps its final transparent state until onAnimationEnd
     * hides the container, and each end releases a lock a loader waits on.
     */
    private Animation fadeInAnimation2 = new AlphaAnimation(0.0f, 1.0f);

    //
    // Misc
    //

    /**
     * Maps each page index to the path of its drawing persisted in the repository.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, String> persistedPaths;

    /**
     * Obtained only for fill mode, where a shake clears the page.
     */
    private SensorManager sensorManager;

    /**
     * Started in onLoad and stopped in onStop, both only when the description is in fill mode.
     */
    private ShakeDetector shakeDetector;

    /**
     * Non-null while a snapshot is being saved; startSnapshot ignores requests until onPostExecute
     * clears it.
     */
    private SnapshotSaveTask snapshotTask = null;

    //
    // Threads
    //

    private Thread worker = null;

    /**
     * A basic {@link Lock} implementation that uses an @see{AtomicBoolean} to toggle the locked or unlocked state. Used to simplify the semantic.
     */
    public static class BooleanLock implements Lock {

        /**
         * True means held. There is no owner, so any thread may unlock, and unlocking a free lock
         * is allowed; this is what lets callbacks on other threads release a worker.
         */
        AtomicBoolean locked;

        /**
         * Locks built with true start held, so the first lock() call blocks until some other
         * thread calls unlock().
         */
        public BooleanLock(boolean initialState) {
            locked = new AtomicBoolean(initialState);
        }

        /**
         * Waits on the AtomicBoolean's monitor until it is notified and sees the flag false, then
         * marks it held; an interrupt is logged and the wait goes on.
         */
        @Override
        public void lock() {
            while (locked.get()) {
                try {
                    synchronized (locked) {
                        locked.wait();
                    }
                } catch (InterruptedException e) {
                    Log.d("LEDraw", "Trying to interrupt a lock(), use lockInteruptibly() instead, continuing to wait..");
                }
            }
            locked.set(true);
        }

        /**
         * Same wait as lock(), but an interrupt ends it with InterruptedException and leaves the
         * flag unchanged; worker threads use this so interruptWorkers can stop them.
         */
        @Override
        public void lockInterruptibly() throws InterruptedException {
            while (locked.get()) {
                synchronized (locked) {
                    locked.wait();
                }
            }
            locked.set(true);
        }

        /**
         * Never waits: returns false when held, otherwise marks held. Loaders call it only to
         * force a lock into the held state and ignore the result.
         */
        @Override
        public boolean tryLock() {
            if (locked.get()) {
                return false;
            }

            locked.set(true);
            return true;
        }

        /**
         * Waits at most once for the given time when held, then returns false if the flag is still
         * set; otherwise it takes the lock.
         */
        @Override
        public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
            if (locked.get()) {
                synchronized (locked) {
                    locked.wait(unit.toMillis(time));
                }

                if (locked.get()) {
                    return false;
                }
            }
            locked.set(true);
            return true;
        }

        /**
         * The flag is cleared before notifyAll, so every woken waiter sees it free on its next
         * check.
         */
        @Override
        public void unlock() {
            locked.set(false);

            synchronized (locked) {
                locked.notifyAll();
            }
        }

        /**
         * Conditions are not supported; any caller gets UnsupportedOperationException.
         */
        @Override
        public Condition newCondition() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * frameLock is released when the fade-out ends and brushLock when a save finishes; turnPage's
     * worker waits on both before loading the new page.
     */
    private Lock frameLock = new BooleanLock(true);
    private Lock brushLock = new BooleanLock(true);

    /**
     * Released by bitmap callbacks for the saved drawing, overlay and background, and for the
     * canvas once the new paint bitmap is installed; all start held so loaders block until then.
     */
    private Lock persistenceLock = new BooleanLock(true);
    private Lock overlayLock = new BooleanLock(true);
    private Lock backgroundLock = new BooleanLock(true);
    private Lock canvasLock = new BooleanLock(true);
    /**
     * The only lock that starts free; onStartHide and onStop take it, and it is released when the
     * fade-in ends or when saveDrawing finishes.
     */
    private Lock drawLock = new BooleanLock(false);

    /**
     * Queue of pending flood fill seeds that recycles Point objects between fills instead of
     * allocating one per seed.
     */
    private RecyclingQueue<Point, Integer> floodQueue = new RecyclingQueue<Point, Integer>(new RecyclingQueue.Creator<Point, Integer>() {

        // Only counted; nothing in this class reads these totals.
        public int reused = 0, created = 0;

        // args[0] is x and args[1] is y; a recycled point gets the new coordinates and is
        // returned, otherwise a new Point is allocated.
        @Override
        public Point create(Point t, Integer... args) {
            if (t != null) {
                ++reused;
                t.set(args[0], args[1]);
            } else {
                ++created;
                return new Point(args[0], args[1]);
            }
            return t;
        }
    });

    private DrawEventListener eventWell;

    /**
     * initialize runs first so the views exist before anything else touches them.
     */
    public DrawLayoutElement(Context context) {
        super(context);
        initialize();

        eventWell = new DrawEventListener(this);
    }

    /**
     * contentView starts invisible and is shown by onLoad 100 ms later; it is added before
     * overlayView, so the overlay is drawn above the painting.
     */
    private void initialize() {
        fadeOutAnimation2.setInterpolator(new LinearInterpolator());
        fadeOutAnimation2.setAnimationListener(this);
        fadeOutAnimation2.setDuration(250);
        fadeOutAnimation2.setFillAfter(true);
        fadeOutAnimation2.setFillEnabled(true);

        fadeInAnimation2.setInterpolator(new LinearInterpolator());
        fadeInAnimation2.setAnimationListener(this);
        fadeInAnimation2.setDuration(250);

        // Use a frame layout so that we can position all elements on the same basis.
        container = new FrameLayout(getContext());
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        contentView = new ImageView(getContext());
        contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        contentView.setVisibility(View.INVISIBLE);
        overlayView = new ImageView(getContext());
        overlayView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        overlayView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(contentView);
        container.addView(overlayView);
        this.addView(container);
    }

    /**
     * Returns the DrawEventListener built in the constructor, which is bound to this element.
     */
    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return eventWell;
    }

    /**
     * Reads the initial color, tool and brush from the description for the current page, then
     * preloads a brush whose load callback calls prepareBrush. applyBrushSettings then replaces
     * that wrapper with a new one. persistedPaths is only fetched when the description is locked,
     * and hasSavedDrawing relies on that.
     */
    @Override
    public void onStartShow() {
        alphaThreshold = description.getStrokes().size() > 0 ? description.getStroke(pageIndex).getLayer() : -1.0f;
        color = description.getBrushColor();
        tool = description.getTool();
        brushSettings = description.getBrushSettings();

        // SRC_IN keeps the brush bitmap's alpha and replaces its color, so any brush image is
        // tinted with the current color.
        brushPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        // DST_IN keeps the layer only where the mask bitmap has alpha, which clips mirrored
        // strokes to the mask region.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        setLoadContentState(LoadState.Loading);

        if (description.getBrushSettings().getTip() != null) {
            brushBitmap = new BitmapWrapper(getContext(), description.getBrushSettings().getTip().getAbsolutePath(), this);
        } else {
            brushBitmap = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_simpledraw_brush, this);
        }
        brushBitmap.preload();

        if (description.getBrushSettings() != null) {
            applyBrushSettings(description.getBrushSettings());
        }

        if (description.isLocked()) {
            persistedPaths = ScoreRepository.getInstance().getDrawings(description.getIdentifier());
        }

    }

    /**
     * Resets all loader locks, then loads the content. If drawLock is free it loads on this
     * thread; otherwise a worker waits until the fade-in ends or a save releases drawLock.
     * loadContent itself starts further threads.
     */
    @Override
    public void onStartHide() {
        interruptWorkers();
        brushBitmap.load();
        if (drawLock.tryLock()) {
            // Reuse the lock, ugly..
            loadContent();
        } else {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        drawLock.lockInterruptibly();
                        loadContent();
                        worker = null;
                    } catch (InterruptedException e) {
                        // Silently die..
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            worker.start();
        }

    }

    /**
     * Registers for engine events and, in fill mode only, starts shake detection; the paint view
     * is revealed after 100 ms.
     */
    @Override
    public void onLoad() {
        EventBus.getInstance().register(EngineEventListener.class, this);
        if (description.isFill()) {
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            shakeDetector = new ShakeDetector(this);
            shakeDetector.start(sensorManager);
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Nothing is done on pause; saving happens in onStop.
     */
    @Override
    public void onPause() {

    }

    /**
     * Stops workers and sensors, unloads bitmaps and, when the page was changed, saves it with
     * completely set so the paint bitmaps are also released. saveDrawing runs on its own thread,
     * so hitMask is cleared and the listener removed before the save ends.
     */
    @Override
    public void onStop() {
        interruptWorkers();

        if (description.isFill()) {
            if (shakeDetector != null) {
                shakeDetector.stop();
            }
        }

        if (hasOverlay() && overlayBitmap != null) {
            overlayBitmap.unload();
        }

        if (brushBitmap != null) {
            brushBitmap.unload();
        }

        releaseMaskBitmap();

        if (dirty) {
            if (drawLock.tryLock()) {
                // Reuse the lock, ugly..
                saveDrawing(true);
            } else {
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            drawLock.lockInterruptibly();
                            saveDrawing(true);
                            worker = null;
                        } catch (InterruptedException e) {
                            // Silently die..
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                worker.start();
            }
        }

        hitMask = null;

        EventBus.getInstance().unregister(EngineEventListener.class, this);
    }

    /**
     * Unlike onStop, which only unloads, this destroys the overlay and brush wrappers.
     */
    @Override
    public void onUnload() {
        if (overlayBitmap != null) {
            overlayBitmap.destroy();
        }

        if (brushBitmap != null) {
            brushBitmap.destroy();
        }
    }

    /**
     * A reload first runs the full stop path, so a changed page is saved before new content loads.
     */
    @Override
    public void onBeforeLoad() {
        onStop();
    }

    /**
     * A pending skipReload is cleared and used up by this call; otherwise the content is reloaded
     * through onStartHide.
     */
    @Override
    public void onAfterLoad() {
        if (skipReload) {
            skipReload = false;
            return;
        } else {
            onStartHide();
        }

    }

    /**
     * Each load success releases the lock its loader waits on; a brush load instead rebuilds the
     * brush matrix and alpha.
     */
    @Override
    public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) {
        if (bitmapWrapper == overlayBitmap) {
            overlayLock.unlock();
        } else if (bitmapWrapper == savedBitmap) {
            persistenceLock.unlock();
        } else if (bitmapWrapper == backgroundBitmap) {
            backgroundLock.unlock();
        } else if (bitmapWrapper == brushBitmap) {
            prepareBrush();
        }
    }

    /**
     * A BitmapUnloadedException, as from an unload, leaves the lock held, so any waiting loader
     * stays blocked until interruptWorkers runs. Other failures release it, so the loader goes on
     * and draws nothing for that bitmap. For the overlay, the view and paint bitmaps are cleared
     * in both cases.
     */
    @Override
    public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable t) {
        // Just make the error transparent so that it's harder to notice.
        if (bitmapWrapper == overlayBitmap) {
            if (!(t instanceof BitmapWrapper.BitmapUnloadedException)) {
                Log.d("LEDraw", "Unable to load overlay!");
                overlayLock.unlock();
            }

            overlayView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            releaseBitmaps();
        } else if (bitmapWrapper == savedBitmap) {
            if (!(t instanceof BitmapWrapper.BitmapUnloadedException)) {
                Log.d("LEDraw", "Unable to load persistence!");
                persistenceLock.unlock();
            }
        } else if (bitmapWrapper == backgroundBitmap) {
            if (!(t instanceof BitmapWrapper.BitmapUnloadedException)) {
                Log.d("LEDraw", "Unable to load persistence!");
                backgroundLock.unlock();
            }
        } else if (bitmapWrapper == brushBitmap) {
            if (!(t instanceof BitmapWrapper.BitmapUnloadedException)) {
                Log.d("LEDraw", "Unable to load brush!");
            }
        }
    }

    /**
     * The picked color is applied only when target equals the description's getStrokeWidth value.
     */
    @Override
    public void onColorPicked(int target, int color) {
        if (description.getStrokeWidth() == target) {
            setColor(color);
        }
    }

    /**
     * A new filter is built because PorterDuffColorFilter has no setter for its color.
     */
    public void setColor(int color) {
        this.color = color;
        brushPaint.setColorFilter(new PorterDuffColorFilter(this.color, PorterDuff.Mode.SRC_IN));
    }

    /**
     * The container becomes visible as the fade-in starts, since loadOverlay may have hidden it.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        super.onAnimationStart(animation);

        if (animation == fadeInAnimation2) {
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ending the fade-out hides the container and releases frameLock, letting turnPage's worker
     * load the next page. Ending the fade-in resets both animations, so
     * fadeOutAnimation2.hasStarted() turns false again and turnPage accepts a new page turn; it
     * also releases drawLock.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        if (animation == fadeOutAnimation2) {
            container.setVisibility(View.INVISIBLE);
            frameLock.unlock();
        } else if (animation == fadeInAnimation2) {
            this.container.clearAnimation();
            // Reset animations.
            fadeInAnimation2.reset();
            fadeInAnimation2.setStartTime(-1);
            fadeOutAnimation2.reset();
            fadeOutAnimation2.setStartTime(-1);

            drawLock.unlock();
        }
    }

    // Clears the current drawing.
    @Override
    public void hearShake() {
        // The shake detector is only started in fill mode, so this runs only there.
        resetOverlay();
    }

    /**
     * The task is created and executed from the handler's thread; its results come back through
     * onActionsLoaded.
     */
    public void postAction(AveGenAction action) {
        Runnable postTask = new Runnable() {
            @Override
            public void run() {
                DrawActionsTask actionsTask = new DrawActionsTask(DrawLayoutElement.this, action);
                actionsTask.setListener(DrawLayoutElement.this);
                actionsTask.execute();
            }
        };
        handler.post(postTask);
    }

    /**
     * View actions take the same path as posted actions.
     */
    @Override
    public void onViewAction(View view, AveGenAction viewAction) {
        postAction(viewAction);
    }


    /**
     * Only the first description in the list is used. CHANGE_COLOR passes getOpacity as the color,
     * CHANGE_BRUSH and ERASER pass getTool as brush settings, NEXT turns forward through
     * clearAnimationState, and CHOOSE_OVERLAY uses getStrokeWidth as the page index.
     */
    @Override
    public void onActionsLoaded(AveGenAction action, List<DrawActionDescription> actions) {
        if (actions.size() == 0) {
            Log.d("LEDraw", "Received invalid action, ignoring.");
            return;
        }

        DrawActionDescription descr = actions.iterator().next();

        switch (descr.getCommand()) {
            case CHANGE_COLOR:
                applyColor(descr.getOpacity());
                break;
            case CHANGE_BRUSH:
                startBrush(descr.getTool());
                break;
            case ERASER:
                startEraser(descr.getTool());
                break;
            case FILL:
                selectFillTool();
                break;
            case NEXT:
                clearAnimationState();
                break;
            case PREVIOUS:
                previousPage();
                break;
            case SNAPSHOT:
                startSnapshot(descr);
                break;
            case CHOOSE_OVERLAY:
                changePage(descr.getStrokeWidth());
                break;
            case RESET:
                resetOverlay();
                break;
            case RESET_ALL:
                resetAll();
                break;
            default:
                break;
        }
    }

    /*******************************
     * ACTIONS
     *******************************/

    private void applyColor(int color) {
        // Same effect as setColor: stores the color and rebuilds the brush tint.
        setColor(color);
    }

    private void previousPage() {
        // Steps back one page, wrapping from the first page to the last.
        turnPage(-1);
    }

    private void clearAnimationState() {
        // Steps forward one page, wrapping from the last page to the first.
        turnPage(1);
    }

    private void selectFillTool() {
        // Only the tool changes; brush settings and color stay as they were.
        tool = LEDrawDescription.Tool.FILL;
    }

    private void startEraser(LEDrawDescription.BrushSettings brushSettings) {
        // The tool must be set first, because applyBrushSettings picks the DST_OUT paint setup by
        // checking tool.
        tool = LEDrawDescription.Tool.ERASER;
        applyBrushSettings(brushSettings);
    }

    private void startBrush(LEDrawDescription.BrushSettings brushSettings) {
        // Setting BRUSH before applyBrushSettings makes it clear any eraser transfer mode from the
        // paints.
        tool = LEDrawDescription.Tool.BRUSH;
        applyBrushSettings(brushSettings);
    }

    private void startSnapshot(DrawActionDescription action) {
        // Requests made while a snapshot is still saving are ignored.
        if (snapshotTask == null) {
            snapshotTask = new SnapshotSaveTask(action);
            snapshotTask.execute();
        }
    }

    private void resetOverlay() {
        // invalidateRect marks the page dirty, so the cleared page overwrites its saved version on
        // the next save.
        if (paintBitmap != null) {
            paintBitmap.eraseColor(Color.TRANSPARENT);
            invalidateRect(null);
        }
    }

    /**
     * The in-memory paths are cleared whenever the description is locked.
     */
    private void resetAll() {
        // The repository's stored drawings for this element are cleared whether or not the
        // description is locked.
        resetOverlay();

        ScoreRepository.getInstance().clearDrawings(description.getIdentifier());

        if (description.isLocked()) {
            // persistedPaths is only fetched when locked, so the guard keeps it from being used
            // while null.
            persistedPaths.clear();
        }
    }

    private void changePage(int index) {
        // Converts an absolute index into a relative step: from page 1, index 4 gives turnPage(3),
        // and turnPage wraps the result by the page count.
        if (index != pageIndex) {
            turnPage(index - pageIndex);
        }
    }


    public void setBrushResource(int resourceId) {
        // The old wrapper is destroyed before being replaced; load() on the new one leads to
        // onValidBitmap and then prepareBrush.
        if (brushBitmap != null) {
            brushBitmap.destroy();
        }

        brushBitmap = new BitmapWrapper(getContext(), resourceId, this);

        brushBitmap.load();
    }

    public LEDrawDescription.Tool getTool() {
        return tool;
    }

    public void handleEvent(Constants.Point2 pos) {
        // Fill action for a tap. Without an overlay the whole paint bitmap takes the color. With a
        // loaded overlay and a mapped point inside its bounds, the touched region is flood filled
        // on a background thread, and onPostExecute redraws the view on the UI thread.
        mapTouchToBitmap(pos);

        if (!hasOverlay() || (overlayBitmap.loaded() && !(touchPoint.x < 0 || touchPoint.x > overlayBitmap.get().getWidth() || touchPoint.y < 0 || touchPoint.y > overlayBitmap.get().getHeight()))) {
            if (hasOverlay()) {
                // Flood fill the touched area with the color.
                if (overlayBitmap.loaded()) {
                    if (paintBitmap != null) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                floodFill(paintBitmap, color, (int) touchPoint.x, (int) touchPoint.y);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                invalidateRect(null);
                            }
                        }.execute();
                    }
                }
            } else {
                // If there is no overlay, the whole area is filled with a single color.
                if (paintBitmap != null) {
                    paintBitmap.eraseColor(color);
                    invalidateRect(null);
                }
            }
        }
    }

    /******************************* TOUCH EVENTS ******************************/

    public boolean updateStroke(Constants.Point2 point) {
        // Starts a stroke at the touch: prepareBrush resets brushMatrix to the brush scale and the
        // translate moves it onto the touch point, so paintStroke can later read the previous
        // position from the matrix. Returns false when the brush is not ready or, with an overlay,
        // when the touch is outside it.
        boolean done = false;
        if (paintCanvas != null) {
            mapTouchToBitmap(point);

            // if we have a mask, don't do anything if we don't click inside of it.
            if (hasOverlay()) {
                if (overlayBitmap.loaded() && !(touchPoint.x < 0 || touchPoint.x >= overlayBitmap.get().getWidth() || touchPoint.y <= 0 || touchPoint.y >= overlayBitmap.get().getHeight())) {
                    done = prepareBrush();
                    brushMatrix.postTranslate((float) touchPoint.x, (float) touchPoint.y);
                }
            } else {
                done = prepareBrush();
                brushMatrix.postTranslate((float) touchPoint.x, (float) touchPoint.y);
            }

            // For mirrored brushes the mask is rebuilt only when the touch lies inside the hit
            // mask and outside the current mask region, so a stroke stays clipped to the region
            // where it began.
            if (brushSettings.isMirrored() && overlayBitmap != null && hitMask != null && touchPoint.x >= 0 && touchPoint.y >= 0 && touchPoint.x < hitMask.length && touchPoint.y < hitMask[0].length
                    && (maskBitmap == null || (touchPoint.x < maskBitmap.getWidth() && touchPoint.y < maskBitmap.getHeight() && Color.alpha(maskBitmap
                    .getPixel((int) touchPoint.x, (int) touchPoint.y)) == 0))) {
                updateMask((int) touchPoint.x, (int) touchPoint.y);
            }
        }
        return done;
    }

    public void drawStrokeSegment(Constants.Point2 point) {
        // Paints a line segment from the last brush position to this touch and redraws only the
        // area paintStroke recorded in dirtyRect.
        if (paintCanvas != null) {
            mapTouchToBitmap(point);
            paintStroke(paintCanvas, (int) touchPoint.x, (int) touchPoint.y, true);
            invalidateRect(dirtyRect);
        }
    }

    public void invalidateAll() {
        // Redraws the whole view and marks the page dirty.
        invalidateRect(null);
    }

    public void drawStamp(Constants.Point2 point) {
        // Resets the brush to this touch and paints one stamp there with no line interpolation.
        if (paintCanvas != null) {
            mapTouchToBitmap(point);
            prepareBrush();
            brushMatrix.postTranslate((float) touchPoint.x, (float) touchPoint.y);
            paintStroke(paintCanvas, (int) touchPoint.x, (int) touchPoint.y, false);
            invalidateRect(dirtyRect);
        }
    }

    /******************************* END TOUCH ******************************/

    private void interruptWorkers() {
        // Only the last thread stored in worker is interrupted. Unlocking each lock first wakes
        // any thread blocked on it and keeps lock() from waiting on a lock nobody would release;
        // relocking then leaves all six held, so the next loader waits for new callbacks. drawLock
        // is left as it is.
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }

        frameLock.unlock();
        brushLock.unlock();
        persistenceLock.unlock();
        overlayLock.unlock();
        backgroundLock.unlock();
        canvasLock.unlock();

        frameLock.lock();
        brushLock.lock();
        persistenceLock.lock();
        overlayLock.lock();
        backgroundLock.lock();
        canvasLock.lock();

    }

    private void invalidateRect(RectF dirtyRect) {
        // Every redraw marks the page dirty. A given rect is converted in place from bitmap to
        // view coordinates through the image matrix before the partial invalidate; postInvalidate
        // can be called from any thread.
        dirty = true;

        if (dirtyRect == null) {
            contentView.postInvalidate();
        } else {
            contentView.getImageMatrix().mapRect(dirtyRect);
            contentView.postInvalidate((int) dirtyRect.left, (int) dirtyRect.top, (int) dirtyRect.right, (int) dirtyRect.bottom);
        }
    }

    private void loadContent() {
        // Starts the loader for the overlay or plain path, then starts loading the saved drawing
        // or background whose callbacks release the locks that loader waits on, and finally the
        // brush.
        if (hasOverlay()) {
            loadOverlay();
        } else {
            loadPaint();
        }

        if (hasSavedDrawing()) {
            loadSavedDrawing();
        } else if (hasBackground()) {
            loadBackground();
        }

        if (brushBitmap != null) {
            brushBitmap.load();
        }
    }

    private void mapTouchToBitmap(Constants.Point2 pos) {
        // Example: with an image matrix scaling by 2 and offsetting by (0, 100), a touch at (200,
        // 300) maps to bitmap pixel (100, 100).
        contentView.getImageMatrix().invert(inverseMatrix);
        pointBuffer[0] = (float) pos.x;
        pointBuffer[1] = (float) pos.y;
        inverseMatrix.mapPoints(pointBuffer);
        touchPoint.x = pointBuffer[0];
        touchPoint.y = pointBuffer[1];
    }

    private int wrapIndex(int i, int modulo) {
        // Keeps negative steps in range: for i = -1 and modulo 3, -1 % 3 is -1, adding 3 gives 2,
        // and 2 % 3 is 2. A modulo of 0 throws ArithmeticException; turnPage only calls this with
        // more than one page.
        return ((i % modulo) + modulo) % modulo;
    }


    /******************************* OVERLAY THINGS ******************************/

    private boolean hasOverlay() {
        // True when the current page has an overlay image source.
        return description.getStrokes().size() > 0 && description.getStroke(pageIndex).getSource() != null;
    }

    private void turnPage(int deltaI) {
        // Forces frameLock and brushLock into the held state so the worker waits for the fade-out
        // to end and, after a save, for the save thread. Outside the page-turn branch these locks
        // stay held and only the loading state changes.
        frameLock.tryLock();
        brushLock.tryLock();

        setLoadContentState(LoadState.Loading);

        // Captured before saveDrawing runs, because saveDrawing's thread resets dirty
        // asynchronously. When it is true the worker also waits on brushLock, so the new page is
        // loaded only after the save finishes.
        final boolean wasDirty = dirty;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    overlayView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                    contentView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            });
        }

        // Only turn the page when there is more than 1 page and no fade out has started.
        if (description.getStrokes().size() > 1 && !fadeOutAnimation2.hasStarted()) {
            // Called before pageIndex changes, so saveDrawing records the page being left.
            if (dirty) {
                saveDrawing(false);
            }

            // Start the loading thread.
            pageIndex = wrapIndex(pageIndex + deltaI, description.getStrokes().size());
            alphaThreshold = description.getStroke(pageIndex).getLayer();
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        frameLock.lockInterruptibly();
                        if (wasDirty) {
                            brushLock.lockInterruptibly();
                        }
                        if (hasSavedDrawing()) {
                            loadSavedDrawing();
                        } else if (hasBackground()) {
                            loadBackground();
                        }
                        loadOverlay();
                    } catch (InterruptedException e) {
                        // Silently swallow
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // loadOverlay replaces worker with its own thread, so this clears the
                        // field only if no newer thread was stored.
                        if (worker == Thread.currentThread()) {
                            worker = null;
                        }
                    }
                }
            });
            worker.start();

            // Do the UI stuff in the original drawing thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    container.clearAnimation();
                    container.startAnimation(fadeOutAnimation2);
                }
            });
        }
    }

    private void loadOverlay() {
        // tryLock forces the four locks held so the worker waits for fresh callbacks from the
        // loads started below and in loadContent or turnPage.
        overlayLock.tryLock();
        backgroundLock.tryLock();
        canvasLock.tryLock();
        persistenceLock.tryLock();

        setLoadContentState(LoadState.Loading);

        // The worker is started before the overlay wrapper is created, which is fine because it
        // waits on overlayLock until the new wrapper's callback releases it.
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            container.setVisibility(View.INVISIBLE);
                        }
                    });

                    if (hasOverlay()) {
                        overlayLock.lockInterruptibly();

                        // Fill up the hit mask
                        buildHitMask();
                    }

                    // Load the content.
                    canvasLock.lockInterruptibly();

                    // Saved drawings take precedence over the background, matching the order in
                    // loadContent and turnPage.
                    if (hasSavedDrawing()) {
                        persistenceLock.lockInterruptibly();
                        drawSavedDrawing();
                    } else if (hasBackground()) {
                        backgroundLock.lockInterruptibly();
                        drawBackground();
                    }

                    setLoadContentState(LoadState.Loaded);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            container.setVisibility(View.VISIBLE);
                            container.clearAnimation();
                            container.startAnimation(fadeInAnimation2);
                        }
                    });

                } catch (InterruptedException e) {
                    // Silently die..
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    worker = null;
                }
            }
        });
        worker.start();

        // The previous page's overlay wrapper is destroyed before a new one is made, so its
        // callbacks stop matching.
        if (overlayBitmap != null) {
            overlayBitmap.destroy();
            overlayBitmap = null;
        }

        if (hasOverlay()) {
            // Fires the loading, the rest is done in onValidBitmap / onInvalidBitmap.
            overlayBitmap = new BitmapWrapper(getContext(), description.getStroke(pageIndex).getSource().getAbsolutePath(), this);
            // The overlay is decoded at most as large as the element's larger side.
            overlayBitmap.setMaxSize((int) Math.max(getBounds().size.width, getBounds().size.height));
            overlayBitmap.load();
        } else {
            overlayView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Runs on the loader thread once the overlay is loaded. It rebuilds the paint bitmap at the
     * overlay's size, releases canvasLock, shows the overlay, and then marks each pixel fillable
     * when its alpha is below alphaThreshold: with threshold 128, a pixel of alpha 64 is fillable
     * and one of alpha 128 is not.
     */
    private void buildHitMask() {
        // Reference the bitmap.
        final Bitmap bitmap = overlayBitmap.get();

        if (bitmap != null) {
            // Initialize the paintBitmap and it's canvas.
            releaseBitmaps();
            createPaintCanvas();
            canvasLock.unlock();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    overlayView.setImageBitmap(bitmap);
                }
            });

            // Indexed as [x][y], the reverse of the row-major pixels array.
            hitMask = new boolean[bitmap.getWidth()][bitmap.getHeight()];

            // Read pixels into the image buffer, build the hit mask.
            readPixels(bitmap);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            for (int x = 0; x < width; ++x) {
                for (int y = 0; y < height; ++y) {
                    // The unsigned shift gives the alpha byte as 0 to 255 regardless of the sign
                    // of the packed int.
                    hitMask[x][y] = ((pixels[x + y * width] >>> 24) < alphaThreshold);
                }
            }
        }
    }

    /******************************* DRAWING THINGS ******************************/

    private void applyBrushSettings(LEDrawDescription.BrushSettings brushSettings) {
        // Load the custom brush if we can.
        if (brushSettings.getTip() == null) {
            // A null tip falls back to the built-in brush resource.
            Log.d("LEDraw", "changeBrush action: image's brush was null, falling back to default one");
            setBrushResource(R.drawable.afdpreaderengine_simpledraw_brush);
        } else {
            if (brushBitmap != null) {
                brushBitmap.destroy();
            }

            brushBitmap = new BitmapWrapper(getContext(), brushSettings.getTip().getAbsolutePath(), this);
            brushBitmap.load();
        }

        // Both transfer modes are cleared first so switching tools never leaves an earlier DST_OUT
        // in place. A mirrored eraser puts DST_OUT on the layer paint so the whole clipped layer
        // removes paint, while a plain eraser puts it on each stamp.
        eraserPaint.setXfermode(null);
        brushPaint.setXfermode(null);
        if (tool == LEDrawDescription.Tool.ERASER) {
            if (brushSettings.isMirrored()) {
                eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            } else {
                brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }
        }

        this.brushSettings = brushSettings;
    }

    private boolean prepareBrush() {
        // Scales the brush image to getSize pixels and then by screenFitScale: a 64-pixel brush
        // with size 32 and a fit scale of 1.5 becomes 0.5 × 1.5, so 48 pixels. setScale resets the
        // matrix, which drops any earlier position. The alpha is getAngle × 255, so 0.5 gives 127.
        boolean valid = (brushMatrix != null && brushSettings != null && brushBitmap.loaded());

        if (valid) {
            float w = brushBitmap.get().getWidth(), h = brushBitmap.get().getHeight();
            brushMatrix.setScale((float) brushSettings.getSize() / w, (float) brushSettings.getSize() / h);
            brushMatrix.postScale((float) screenFitScale, (float) screenFitScale);
            brushPaint.setAlpha((int) (brushSettings.getAngle() * 255));
        } else {
            // The brush may have been recycled, reload it in that case.
            if (brushBitmap.get().isRecycled()) {
                brushBitmap.load();
            }
        }

        return valid;
    }

    private void stampBrush(float inertia) {
        // centered is a random value in [-1, 1) that drives the stamp's rotation, size and alpha
        // jitter together.
        float centered = (float) (Math.random() * 2.0 - 1.0);

        // Apply rotation
        stampMatrix.set(brushMatrix);
        // Rotation in degrees is getSpacing plus the stroke direction plus getScale × centered ×
        // 360, applied about the brush image's center before the brush scale.
        stampMatrix.preRotate(brushSettings.getSpacing() + inertia + brushSettings.getScale() * centered * 360.0f, brushBitmap.get().getWidth() / 2, brushBitmap.get().getHeight() / 2);

        // Apply scaling
        if (brushSettings.getOpacity() != 0.0f) {
            // Example: getOpacity 0.2 and centered 0.5 give a factor of 1.1; with size 40 newSize
            // is 40 − 44 = −4, and the translate of −2 keeps the scaled stamp centered.
            float scaleFactor = brushSettings.getOpacity() * centered + 1.0f;
            float newSize = brushSettings.getSize() - brushSettings.getSize() * scaleFactor;

            stampMatrix.preScale(scaleFactor, scaleFactor);
            stampMatrix.postTranslate(newSize / 2.0f, newSize / 2.0f);
        }

        // Center on touch position.
        stampMatrix.postTranslate(-brushSettings.getSize() / 2, -brushSettings.getSize() / 2);

        // Apply opacity.
        float alpha = Math.min(1.0f, centered * brushSettings.getJitter() * brushSettings.getAngle() + brushSettings.getAngle());
        // Alpha is getAngle × (1 + centered × getJitter), capped at 1: getAngle 0.8, getJitter 0.5
        // and centered −1 give 0.4, so 102.
        brushPaint.setAlpha((int) ((alpha) * 255));
    }

    private void createPaintCanvas() {
        // Clean up the former persistence bitmap.
        releaseBitmaps();

        // The paint bitmap matches the overlay's pixel size when one is loaded so hit mask, fills
        // and strokes share coordinates; otherwise it takes the element's bounds.
        int width, height;
        if (overlayBitmap != null && overlayBitmap.loaded()) {
            width = overlayBitmap.get().getWidth();
            height = overlayBitmap.get().getHeight();
        } else {
            width = (int) getBounds().size.width;
            height = (int) getBounds().size.height;
        }

        // Recreate a new one.
        try {
            paintBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            if (paintBitmap != null && !paintBitmap.isRecycled()) {
                paintCanvas = new Canvas(paintBitmap);
            }

            // A camera screenshot, if one is stored for the current orientation, is stretched over
            // the whole new canvas.
            if (hasSavedDrawing()) {
                Bitmap savedBitmap = getScreenshot();

                if (savedBitmap != null && !savedBitmap.isRecycled()) {
                    paintCanvas.drawBitmap(savedBitmap, null, new Rect(0, 0, width, height), new Paint());
                }
            }
        } catch (OutOfMemoryError e) {
            // Not much we can do, clean up the cache and returns.
            BitmapCache.getInstance(getContext()).clear();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The bitmap is installed on the handler thread and canvasLock is released only then, so
        // loaders draw only into a bitmap the view already shows.
        handler.post(new Runnable() {
            @Override
            public void run() {
                contentView.setImageBitmap(paintBitmap);
                canvasLock.unlock();
            }
        });
    }

    private void loadPaint() {
        // Plain path used when the page has no overlay. The worker starts before
        // createPaintCanvas, which runs on this thread and releases canvasLock through its posted
        // task.
        canvasLock.tryLock();
        persistenceLock.tryLock();

        setLoadContentState(LoadState.Loading);

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Load the content.
                    canvasLock.lockInterruptibly();

                    if (hasSavedDrawing()) {
                        persistenceLock.lockInterruptibly();
                        drawSavedDrawing();
                    } else if (hasBackground()) {
                        backgroundLock.lockInterruptibly();
                        drawBackground();
                    }

                    setLoadContentState(LoadState.Loaded);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            container.clearAnimation();
                            container.startAnimation(fadeInAnimation2);
                        }
                    });

                } catch (InterruptedException e) {
                    // Silently die..
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    worker = null;
                }
            }
        });
        worker.start();

        // Initialize the paintBitmap and it's canvas.
        createPaintCanvas();
    }

    /**
     * The view is detached from the bitmap and this call waits for it before recycling, so the
     * view never draws a recycled bitmap. Dropping the pixel buffer makes the next readPixels
     * allocate one of the new size.
     */
    private void releaseBitmaps() {
        // Release the paint bitmaps.
        SafeHandler.getInstance().postAndWait(new Runnable() {
            @Override
            public void run() {
                contentView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });

        if (paintBitmap != null) {
            // Clean up the paint bitmap.
            paintBitmap.recycle();
            paintBitmap = null;
            paintCanvas = null;
        }

        if (pixels != null) {
            pixels = null;
        }

        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }

    /******************************* PERSISTENCE THINGS ******************************/

    private boolean hasSavedDrawing() {
        // persistedPaths is only loaded for locked descriptions, so the lock check comes first.
        return description.isLocked() && persistedPaths.get(pageIndex) != null;
    }

    private void loadSavedDrawing() {
        // The wrapper's callback releases persistenceLock, waking the loader that draws it.
        if (description.isLocked()) {
            String path = persistedPaths.get(pageIndex);
            if (path != null) {
                savedBitmap = new BitmapWrapper(getContext(), path, this);
                savedBitmap.load();
            }
        }
    }

    private void drawSavedDrawing() {
        // The saved image is stretched over the canvas and its wrapper destroyed right after
        // copying; nothing is drawn if the load failed and only released the lock.
        if (paintCanvas != null && savedBitmap != null && savedBitmap.loaded()) {
            paintCanvas.drawBitmap(savedBitmap.get(), null, new Rect(0, 0, paintCanvas.getWidth(), paintCanvas.getHeight()), null);
            contentView.postInvalidateDelayed(50);
            savedBitmap.destroy();
            savedBitmap = null;
        }
    }

    private void saveDrawing(final boolean completely) {
        // The page index is captured now, since turnPage changes pageIndex before the thread runs.
        final int savedIndex = pageIndex;

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                if (description.isLocked() && paintBitmap != null) {
                    ScoreRepository repo = ScoreRepository.getInstance();
                    if (repo != null) {
                        // Only locked descriptions are saved, and the returned path is recorded so
                        // hasSavedDrawing sees the page on later loads.
                        String path = repo.saveDrawing(description.getIdentifier(), savedIndex, paintBitmap);
                        persistedPaths.put(savedIndex, path);
                    }
                }

                if (completely) {
                    releaseBitmaps();
                }

                // Released even when nothing was saved, so a waiting page-turn worker and the
                // drawLock users go on; dirty is cleared last.
                brushLock.unlock();
                drawLock.unlock();
                dirty = false;
                worker = null;
            }
        });
        worker.start();
    }

    private void loadBackground() {
        // Uses the current page's getMaskSource file; the callback releases backgroundLock.
        backgroundBitmap = new BitmapWrapper(getContext(), description.getStroke(pageIndex).getMaskSource().getAbsolutePath(), this);
        backgroundBitmap.load();
    }

    private boolean hasBackground() {
        // A missing source or empty path means no background.
        FileSource fs = description.getStroke(pageIndex).getMaskSource();
        return fs != null && !TextUtils.isEmpty(fs.getAbsolutePath());
    }

    private void drawBackground() {
        // Copies the background into the canvas at full canvas size, then frees the wrapper since
        // the pixels now live in the paint bitmap.
        if (paintCanvas != null && backgroundBitmap != null && backgroundBitmap.loaded()) {
            paintCanvas.drawBitmap(backgroundBitmap.get(), null, new Rect(0, 0, paintCanvas.getWidth(), paintCanvas.getHeight()), null);
            contentView.postInvalidateDelayed(100);
            backgroundBitmap.destroy();
            backgroundBitmap = null;
        }
    }

    /******************************* MASKING THINGS ******************************/

    private void updateMask(int x, int y) {
        // The mask is reused and cleared between strokes, then flood filled white from the touch
        // using the hit mask, so it is opaque only on that region and its one-pixel border.
        if (maskBitmap == null) {
            maskBitmap = Bitmap.createBitmap(paintBitmap.getWidth(), paintBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            maskBitmap.eraseColor(Color.TRANSPARENT);
        }

        floodFill(maskBitmap, Color.WHITE, x, y);
    }

    private void releaseMaskBitmap() {
        // Recycled in onStop; updateMask creates a new one on the next mirrored stroke.
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }

    /******************************* COMPUTE THINGS ******************************/

    private void readPixels(Bitmap bitmap) {
        // The buffer is allocated only when null and otherwise reused as is; releaseBitmaps clears
        // it whenever the bitmap size can change.
        if (pixels == null) {
            pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        }

        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private void setPixels(Bitmap bitmap) {
        // Writes the whole shared buffer back into the bitmap in one call.
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Scanline flood fill of the region around (x, y) allowed by the hit mask, painted with the given color.
     */
    private void floodFill(Bitmap target, int color, int x, int y) {
        // Works on a copy of the target's pixels and writes them back once at the end. A pixel
        // already equal to the fill color counts as done, which is what keeps seeds from being
        // processed twice.
        assert (overlayBitmap != null);

        int width = target.getWidth();
        int height = target.getHeight();

        readPixels(target);

        floodQueue.clear();
        floodQueue.addCreated(x, y);

        while (!floodQueue.isEmpty()) {
            Point current = floodQueue.cycle();
            int east = current.x;
            int row = current.y;
            int below = row + 1;
            int above = row - 1;

            // Skip points outside of the fillable region or already painted over.
            if (hitMask[east][row] && pixels[row * width + east] != color) {
                int west;
                // Walks left until x 0 or the first non-fillable pixel and stops on that pixel, so
                // the run starts on the left border pixel.
                for (west = east; west > 0 && hitMask[west][row]; west--) {
                }

                // Walks right and stops on the first non-fillable pixel or at width.
                for (; east < width && hitMask[east][row]; east++) {
                }

                // Makes this inclusive on the left and exclusive on the right, use east for exclusion.
                if (east < width) {
                    // Example: for fillable flags F T T T F and a seed at x 2, west stops at 0 and
                    // east at 4 then becomes 5, so pixels 0 to 4 are painted, both border pixels
                    // included.
                    east++;
                }

                // A new seed is queued only after a non-fillable pixel ends the previous run, so
                // each run on the neighbouring rows gets one seed.
                boolean checkBelow = true;
                boolean checkAbove = true;
                for (; west != east; west++) {
                    pixels[row * width + west] = color;

                    if (below < height) {
                        if (hitMask[west][below]) {
                            // Queue the first fillable pixel of each run on the next row.
                            if (checkBelow && pixels[below * width + west] != color) {
                                checkBelow = false;
                                floodQueue.addCreated(west, below);
                            }
                        } else {
                            checkBelow = true;
                            // Plug the border pixel.
                            pixels[below * width + west] = color;
                        }
                    }

                    if (above >= 0) {
                        if (hitMask[west][above]) {
                            // Queue the first fillable pixel of each run on the previous row.
                            if (checkAbove && pixels[above * width + west] != color) {
                                checkAbove = false;
                                floodQueue.addCreated(west, above);
                            }
                        } else {
                            checkAbove = true;
                            // Plug the border pixel.
                            pixels[above * width + west] = color;
                        }
                    }
                }
            }
        }

        setPixels(target);
    }

    /*******************************************************************
     * DRAWING OPERATIONS
     *******************************************************************/

    private void paintStroke(Canvas canvas, int x, int y, boolean lineTool) {
        // In mirrored mode the stamps go into an offscreen layer that is clipped by the mask and
        // then composited with eraserPaint.
        if (brushBitmap.loaded()) {
            if (brushSettings.isMirrored() && overlayBitmap != null) {
                canvas.saveLayer(null, eraserPaint, 12);
            }

            if (lineTool) {
                pointBuffer[0] = 0.0f;
                pointBuffer[1] = 0.0f;
                // Mapping the origin through brushMatrix gives the previous stamp position, where
                // the last stroke update left the matrix.
                brushMatrix.mapPoints(pointBuffer);
                float deltaX = x - pointBuffer[0], deltaY = y - pointBuffer[1];
                // Stamps are getHardness pixels apart: from (10, 10) to (40, 50) the distance is
                // 50, so a hardness of 5 gives 10 steps of (3, 4) each. A zero distance gives no
                // steps.
                float degrees = 0.0f, distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY), hStep = brushSettings.getHardness() / distance;
                // The truncated remainder is not lost: the matrix stays on the last stamp, so the
                // next segment starts there.
                int steps = (int) (distance / brushSettings.getHardness());

                if (brushSettings.isPressureSensitive()) {
                    if (deltaX == 0) {
                        degrees = deltaY > 0 ? 90 : -90;
                    } else {
                        // The constant converts radians to degrees; the quadrant checks turn the
                        // angle into the stroke direction, so deltaX −1 and deltaY 1 give 180 − 45
                        // = 135.
                        degrees = (float) (57.29577951308232 * Math.atan(Math.abs(deltaY / deltaX)));
                        if (deltaX < 0 && deltaY >= 0) {
                            degrees = 180 - degrees;
                        } else if (deltaX < 0 && deltaY < 0) {
                            degrees = 180 + degrees;
                        } else if (deltaX > 0 && deltaY < 0) {
                            degrees = -degrees;
                        }
                    }
                }

                // The dirty area covers both end points padded by twice the brush size, to allow
                // for rotated and scaled stamps.
                dirtyRect.left = Math.min(pointBuffer[0], x) - brushSettings.getSize() * 2;
                dirtyRect.top = Math.min(pointBuffer[1], y) - brushSettings.getSize() * 2;
                dirtyRect.right = Math.max(pointBuffer[0], x) + brushSettings.getSize() * 2;
                dirtyRect.bottom = Math.max(pointBuffer[1], y) + brushSettings.getSize() * 2;

                for (int s = 0; s < steps; ++s) {
                    brushMatrix.postTranslate(deltaX * hStep, deltaY * hStep);
                    stampBrush(degrees);
                    canvas.drawBitmap(brushBitmap.get(), stampMatrix, brushPaint);
                }
            } else {
                // A single stamp's dirty area is the point padded by one brush size.
                dirtyRect.left = x - brushSettings.getSize();
                dirtyRect.top = y - brushSettings.getSize();
                dirtyRect.right = x + brushSettings.getSize();
                dirtyRect.bottom = y + brushSettings.getSize();

                stampBrush(0);
                canvas.drawBitmap(brushBitmap.get(), stampMatrix, brushPaint);
            }

            if (brushSettings.isMirrored() && overlayBitmap != null) {
                // DST_IN with the mask keeps the layer only inside the mask region, and restore
                // then blends the layer into the canvas.
                canvas.drawBitmap(maskBitmap, identityMatrix, maskPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Checks if the file exists, if not, create it, will later be used by the camera to save things into.
     *
     * @param path the path to the file to fill up with the snapshot
     * @return the {@link File} instance
     */
    private File ensureFile(String path) {
        File file = new File(path);

        if (!file.exists()) {
            // A failure to create the file is ignored, so the returned File may not exist; parent
            // folders are not created here.
            try {
                // Create the file to be ready to take the shot.
                file.createNewFile();
            } catch (IOException e) {
                // Just swallow this..
            }
        }

        return file;
    }

    private Intent createScreenshotIntent(float verticalRatio, float horizontalRatio) {
        // Create the file.
        ReaderStorage readerStorage = ReaderStorage.getInstance();
        // The file name is the identifier followed by the ratio as Java prints a float, so
        // identifier abc with ratio 0.75 gives abc0.75.jpg.
        String verticalImagePath = readerStorage.getStoragePath() + File.separator + "LEDraw" + File.separator + getLayoutElementDescription().getIdentifier() + verticalRatio + ".jpg";
        String horizontalImagePath = readerStorage.getStoragePath() + File.separator + "LEDraw" + File.separator + getLayoutElementDescription().getIdentifier() + horizontalRatio + ".jpg";

        ensureFile(verticalImagePath);
        ensureFile(horizontalImagePath);

        // Link the paths to the layout element identifier.
        LayoutElementIdStore.getInstance().putLayoutElementValue(description.getIdentifier(), "vertical_screenshot_path", verticalImagePath);
        LayoutElementIdStore.getInstance().putLayoutElementValue(description.getIdentifier(), "horizontal_screenshot_path", horizontalImagePath);

        Intent intent = new Intent(getContext(), CameraCaptureActivity.class);
        intent.putExtra("LayoutElementVRatio", verticalRatio);
        intent.putExtra("LayoutElementHRatio", horizontalRatio);
        intent.putExtra("VerticalLayoutElementImagePath", verticalImagePath);
        intent.putExtra("horizontalLayoutElementImagePath", horizontalImagePath);

        return intent;
    }

    /**
     * Saves the painting composed over white, with the overlay on top, as the next numbered PNG in
     * the public Pictures folder, with a blocking progress dialog shown meanwhile.
     */
    private class SnapshotSaveTask extends AsyncTask<Void, Void, Void> {
        protected ProgressDialog progressDialog;
        protected Exception error = null;
        protected DrawActionDescription action;

        public SnapshotSaveTask(DrawActionDescription action) {
            this.action = action;
        }

        /**
         * Runs on the UI thread before the background work, so the dialog is visible while the
         * file is written.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(getContext().getString(R.string.afdpreaderengine_ledraw_wait));
            progressDialog.setMessage(getContext().getString(R.string.afdpreaderengine_ledraw_saving));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        /**
         * Any exception is kept in error for onPostExecute rather than thrown. Both layers are
         * drawn at pixel scale, which is why the paint and overlay bitmaps share one size. The
         * media scan broadcast makes the new file visible to gallery apps.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                File screenshotFile = nextDrawingFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
                Bitmap snapshot = Bitmap.createBitmap(paintBitmap.getWidth(), paintBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                snapshot.eraseColor(Color.WHITE);
                Canvas canvas = new Canvas(snapshot);

                canvas.drawBitmap(paintBitmap, identityMatrix, null);
                if (DrawLayoutElement.this.hasOverlay() && overlayBitmap.loaded()) {
                    canvas.drawBitmap(overlayBitmap.get(), identityMatrix, null);
                }
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(screenshotFile));
                snapshot.compress(Bitmap.CompressFormat.PNG, 100, bos);
                IOUtils.closeQuietly(bos);

                final Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                i.setData(Uri.fromFile(screenshotFile));

                getContext().sendBroadcast(i);
            } catch (Exception e) {
                error = e;
            }
            return null;
        }

        /**
         * skipReload makes the next onAfterLoad skip reloading content. On success the dialog uses
         * the action's getColor and getBrush values as its text. Clearing snapshotTask allows the
         * next snapshot.
         */
        @Override
        protected void onPostExecute(Void result) {
            skipReload = true;
            progressDialog.dismiss();

            if (error == null) {
                DialogUtils.showSimpleDialog(getContext(), android.R.drawable.ic_dialog_alert, action.getColor(), action.getBrush(), null);
                skipReload = true;
            } else {
                DialogUtils.showSimpleDialog(getContext(), android.R.drawable.ic_dialog_alert, getContext().getString(R.string.afdpreaderengine_dialog_title_error), getContext()
                        .getString(R.string.afdpreaderengine_ledraw_error), null);
                skipReload = true;
                Log.d("LEDraw", "Error while saving snapshot: " + error.getMessage());
                error.printStackTrace();
            }
            snapshotTask = null;
        }
    }

    /**
     * The cached copy is evicted first so a newly captured file is decoded again. With no path
     * stored for the current orientation, or an orientation other than portrait or landscape, the
     * result is null.
     */
    public Bitmap getScreenshot() {
        String verticalImagePath = LayoutElementIdStore.getInstance().getLayoutElementValue(description.getIdentifier(), "vertical_screenshot_path", "");
        String horizontalImagePath = LayoutElementIdStore.getInstance().getLayoutElementValue(description.getIdentifier(), "horizontal_screenshot_path", "");
        Bitmap loadCachedScreenshot = null;

        if (!TextUtils.isEmpty(verticalImagePath) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            evictCachedBitmap(verticalImagePath);
            loadCachedScreenshot = loadScreenshot(verticalImagePath, "vertical_screenshot_path");
        } else if (!TextUtils.isEmpty(horizontalImagePath) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            evictCachedBitmap(horizontalImagePath);
            loadCachedScreenshot = loadScreenshot(horizontalImagePath, "horizontal_screenshot_path");
        }

        return loadCachedScreenshot;
    }

    /**
     * When the file is gone, the stored path is cleared so later calls skip it.
     */
    protected Bitmap loadScreenshot(String imagePath, String orientationKey) {
        Bitmap loadCachedScreenshot = null;
        File file = new File(imagePath);
        if (file.exists()) {
            loadCachedScreenshot = loadBitmap(imagePath);
        } else {
            LayoutElementIdStore.getInstance().putLayoutElementValue(description.getIdentifier(), orientationKey, "");
        }
        return loadCachedScreenshot;

    }

    /**
     * Decodes at most 2048 pixels, with the out-of-memory retry done by loadCachedBitmap.
     */
    protected Bitmap loadBitmap(String imagePath) {
        return loadCachedBitmap(imagePath, true, 2048);
    }

    /**
     * Cache keys are the MD5 of the path. A miss or recycled entry is decoded, through a file
     * stream when the storage is encrypted. A failed decode returns null without caching. An
     * OutOfMemoryError clears the cache and retries once at 512 pixels; a second one returns null.
     */
    protected Bitmap loadCachedBitmap(final String screenPath, final boolean isFirst, int size) {
        Bitmap bitmap = null;
        final BitmapCache cache = BitmapCache.getInstance(getContext());
        final String key = MD5.getHashString(screenPath);
        bitmap = cache.get(key, null);
        if (bitmap == null || bitmap.isRecycled()) {
            try {
                try {
                    if (InputStreamFactory.getInstance().isZaveCrypted()) {
                        FileInputStream in = null;
                        try {
                            in = new FileInputStream(screenPath);
                            bitmap = BitmapUtils.getOptimizedBitmap(screenPath, in, size);
                        } finally {
                            IOUtils.closeQuietly(in);
                        }
                    } else {
                        bitmap = BitmapUtils.getOptimizedBitmap(screenPath, size);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bitmap == null) {
                    return bitmap;
                }

                cache.put(key, bitmap, null);
                return bitmap;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // Clear the cache and retry once with a smaller size.
                cache.clear();
                if (isFirst)
                    bitmap = loadCachedBitmap(screenPath, false, 512);
            }
        }

        return bitmap;
    }

    /**
     * Only actions of type 832 open the camera capture, with values 1 and 2 used as the vertical
     * and horizontal ratios.
     */
    @Override
    public void onAction(AveActionCameraCapture action) {
        if (action.getType() == 832) {
            Intent intent = createScreenshotIntent(action.getValue(1), action.getValue(2));
            getContext().startActivity(intent);
        }
    }

    /**
     * Uses the same MD5 key as loadCachedBitmap, so the removal hits the cached entry.
     */
    protected void evictCachedBitmap(String screenPath) {
        final String key = MD5.getHashString(screenPath);
        BitmapCache.getInstance(getContext()).remove(key);
    }

}
