/*
 * Displays a large image as a set of tiled levels at different scales, with a Fresco preview drawn
 * beneath them while tiles are missing. The adapter supplies one TiledImageSource per scale.
 * rebuildLevels stores a TileLevel for each in a TreeMap keyed by scale. The view's Matrix
 * transform, changed by translate, scaleAt, setTransform or animateTransform, decides through
 * levelForScale which level is current. Each TileLevel maps the visible view area back into its
 * own pixel grid and loads the tiles in that range, either straight from its source or through a
 * one-thread executor whose priority queue runs tiles nearest the visible area first; it hands
 * tiles back to the source when they leave the range. Loaded bitmaps are applied on the UI thread
 * through post. onDraw then draws the preview, the outgoing level and the current level under the
 * transform, so a switch keeps the old level visible until the new one is complete.
 */
package com.ralvavan.framework.utils.widgets.tiledimage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ralvavan.framework.utils.drawing.MatrixAnimations;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TiledImageView extends View {

    public static final String TAG = TiledImageView.class.getSimpleName();

    @Nullable
    protected TiledImageAdapter adapter;

    @NonNull
    protected Matrix transform = new Matrix();

    /**
     * Created by every setAdapter call with zero core threads and at most one worker that idles
     * out after five seconds. It feeds from the shared taskQueue.
     */
    protected ThreadPoolExecutor tileExecutor;

    /**
     * Filtering smooths tile bitmaps, which are scaled by both the level's scaleMatrix and the
     * transform when drawn.
     */
    private Paint tilePaint = new Paint() {{
        setFilterBitmap(true);
    }};

    private Paint textPaint = new TextPaint() {{
        setTextSize(32);
    }};


    /**
     * Edge length, in level pixels, of each tile. It sizes every grid, bounds every tile and is
     * passed to the adapter when sources are requested.
     */
    protected int tileSize = 256;

    protected boolean enabled = true;

    /**
     * Ratio between consecutive level keys in rebuildLevels. With 2 and density 2 the keys are
     * about 0.98, 1.96, 3.92, 7.84 and 15.68, and the next value, 31.36, passes the 16 limit.
     */
    protected float zoomStep = 2;
    /**
     * Stays -1 until setAdapter reads the original image width. It then holds that width divided
     * by the largest level's width in dp; for example, 1200 / (3200 / 2) = 0.75.
     */
    protected float imageScale = -1;

    /**
     * Level whose tiles are loaded and drawn on top. It is null before any level is chosen and
     * after the view zooms out below the smallest key.
     */
    @Nullable
    protected TileLevel currentLevel = null;

    /**
     * Level shown before the latest switch. It keeps drawing under the current one until that one
     * is complete and no animation runs; onDraw then releases it.
     */
    @Nullable
    protected TileLevel previousLevel = null;

    /**
     * When set, each layout and each final preview image refits the transform so imageRect fills
     * viewRect by this rule.
     */
    @Nullable
    protected Matrix.ScaleToFit scaleToFit = null;

    /**
     * Sorted map, so floorKey and ceilingKey find the neighbouring scales and lastEntry gives the
     * largest level.
     */
    @NonNull
    protected TreeMap<Float, TileLevel> levels = new TreeMap<>();

    /**
     * Bounds of the largest level mapped through its scaleMatrix. These are the coordinates the
     * transform maps from and the bounds given to the preview drawable.
     */
    @NonNull
    protected RectF imageRect = new RectF();

    /**
     * Size of the view from the last layout, with origin at 0.
     */
    @NonNull
    protected RectF viewRect = new RectF();

    /**
     * True from animateTransform until its end callback. While it is set, setTransform skips level
     * selection and onDraw keeps the previous level and the preview.
     */
    protected boolean animating = false;
    protected boolean pendingLayout = false;

    /**
     * Scratch rect, touched only in posted UI-thread code, for turning a loaded tile's bounds into
     * an invalidation area.
     */
    protected RectF tmpRect = new RectF();
    /**
     * Scratch for the imageRect-to-viewRect fit inside computeFitMatrix, overwritten on every
     * call.
     */
    protected Matrix fitMatrix = new Matrix();
    /**
     * Receives matrix values so selectLevel and animateTransform can read the scale entries.
     */
    protected float[] matrixValues = new float[9];

    /**
     * Ordered by TileLoadTask.compareTo, so the task nearest the visible area runs next. It is
     * shared by every executor setAdapter creates and cleared in releaseResources.
     */
    protected final BlockingQueue<Runnable> taskQueue = new PriorityBlockingQueue<>();
    /**
     * Notified after each final preview image, once the transform has been refit.
     */
    OnPreviewLoadedListener previewListener = null;

    /**
     * Links matrix scale to level keys: a transform scale of 1 is compared against the level keyed
     * nearest density.
     */
    protected float density = getResources().getDisplayMetrics().density;
    protected DraweeHolder<GenericDraweeHierarchy> draweeHolder;

    public interface OnPreviewLoadedListener{
        void onPreviewLoaded();
    }

    public TiledImageView(Context context) {
        this(context, null);
    }

    public TiledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TiledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A zero fade makes the preview appear at once instead of fading in over the tiles.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(0)
                .build();

        // The holder must get attach and detach events mirroring the view's, which the lifecycle
        // overrides below forward.
        draweeHolder = DraweeHolder.create(hierarchy, context);
    }

    /**
     * Sets the adapter that will provide tiles.
     */
    public void setAdapter(@Nullable TiledImageAdapter adapter) {
        // When an adapter was already set, queued tasks are dropped, the old executor is shut down
        // and every level is reset before the adapter is replaced.
        if (this.adapter != null) {
            releaseResources();
        }

        this.adapter = adapter;
        // A new executor is needed because releaseResources shuts the previous one down, and a
        // shut-down ThreadPoolExecutor rejects new tasks. The queue is reused.
        tileExecutor = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, taskQueue);

        if (this.adapter == null) {
            levels.clear();
        } else {
            // Builds the levels before the preview code below, which reads the largest level from
            // the map.
            rebuildLevels();
            Uri uri = this.adapter.getUri();
            if (uri != null) {
                try {
                    // Largest-scale level, whose width is compared with the original image width
                    // to derive imageScale.
                    TileLevel level = levels.lastEntry().getValue();
                    InputStream in = getContext().getContentResolver().openInputStream(uri);


                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds-only decode: BitmapFactory fills outWidth and outHeight without
                    // allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(in, null, options);
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }

                    // A failed bounds decode leaves outWidth at 0, so imageScale keeps its earlier
                    // value. The division is done in float because density is a float.
                    if (options.outWidth != 0 && options.outHeight != 0)
                        imageScale = options.outWidth / (level.source.getWidth() / density);

                    float scale = 0.75f;

                    // When the original is narrower in pixels than the largest level is in dp and
                    // the adapter is ready, an extra level keyed 0.75 is added. Like the others,
                    // it is built with density as its scale.
                    if (imageScale < 1 && this.adapter.isReady())
                        levels.put(scale, new TileLevel(this.adapter.getTile(tileSize, scale), density));

                    // The callback is detached while the controller is swapped and then set back
                    // to this view. Preview invalidations then reach this view, which
                    // verifyDrawable accepts.
                    draweeHolder.getTopLevelDrawable().setCallback(null);

                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(this.adapter.getUri())
                            .setControllerListener(new BaseControllerListener<Object>() {

                                @Override
                                public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                                    // Refit without animation once the preview arrives. This does
                                    // nothing unless scaleToFit and the adapter are both set.
                                    updateFitTransform(false);
                                    if(previewListener != null)
                                        previewListener.onPreviewLoaded();
                                }
                            })
                            .setOldController(draweeHolder.getController())
                            .build();

                    draweeHolder.setController(controller);
                    draweeHolder.getTopLevelDrawable().setCallback(this);
                    // The preview gets imageRect bounds, so under the transform it covers the same
                    // area as the tiles drawn over it.
                    draweeHolder.getTopLevelDrawable().setBounds((int) imageRect.left, (int) imageRect.top, (int) imageRect.right, (int) imageRect.bottom);

                } catch (FileNotFoundException e) {
                    // A missing uri is only logged: the rebuilt levels stay, but no preview is
                    // loaded and imageScale is not updated.
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Compute the levels data structure.
     */
    void rebuildLevels() {
        // Cancels the old levels' in-range tasks while the map still holds them; their bitmaps are
        // not returned here.
        cancelAllTiles();
        levels.clear();
        // Upper bound for level keys: 8 at density 1, 16 at density 2.
        float maxScale = 8.0f * density;
        if (adapter.isReady()) {
            TiledImageSource source = adapter.getTile(tileSize, 1);
            float widthRatio = (float) source.getWidth() / getResources().getDisplayMetrics().widthPixels;
            float heightRatio = (float) source.getHeight() / getResources().getDisplayMetrics().heightPixels;

            // Keys grow geometrically from 0.98. Every level is built with density as its scale,
            // so its scaleMatrix factor is density divided by the source's own scale.
            for (float scale = 0.98f; scale <= maxScale; scale *= zoomStep) {
                TileLevel level = new TileLevel(adapter.getTile(tileSize, scale), density);
                levels.put(scale, level);
            }
        } else {
            // Before the adapter is ready, three fixed keys are used, and the factor becomes 1
            // divided by the source's scale instead of density.
            levels.put(0.25f, new TileLevel(adapter.getTile(tileSize, 0.25f), 1));
            levels.put(0.5f, new TileLevel(adapter.getTile(tileSize, 0.5f), 1));
            levels.put(1.0f, new TileLevel(adapter.getTile(tileSize, 1.0f), 1));
        }

        // imageRect is the largest level's pixel size mapped by its scaleMatrix. For example, a
        // 4096-pixel-wide source reporting scale 16 at density 2 has factor 2/16, giving a rect
        // 512 wide.
        TileLevel level = levels.lastEntry().getValue();
        imageRect.set(0, 0, level.source.getWidth(), level.source.getHeight());
        level.scaleMatrix.mapRect(imageRect);


        // Starts with the level nearest density, which is the key selectLevel computes for an
        // identity transform scale of 1.
        currentLevel = levelForScale(density);

        // Asks for a layout pass, which reaches onLayout and lays out the new levels.
        requestLayout();
    }

    /**
     * Get the associated adapter.
     */
    @Nullable
    public TiledImageAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach and attach events are passed to the DraweeHolder here and in the three overrides
        // below, so Fresco can attach and release the preview in step with the view.
        draweeHolder.onDetach();
        // Pauses the levels so no more tile work is queued for a detached view. A later layout
        // resumes the current level.
        cancelAllTiles();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        draweeHolder.onAttach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        draweeHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        draweeHolder.onAttach();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Set before refitting, since computeFitMatrix fits imageRect into viewRect. In the view's
        // own coordinates, which transform maps to.
        viewRect.set(0, 0, right - left, bottom - top);
        if (adapter != null) {
            // Refit only when a fit mode is set. This goes through fitTransformToRect, which also
            // reselects the level.
            if (scaleToFit != null) {
                updateFitTransform(false);
            }
            // Passing true resets only levels not laid out before, so later layouts keep existing
            // ranges and loaded tiles.
            updateLevels(true);
            if (currentLevel != null) {
                // Reset or detach leaves the level paused. Resuming recomputes its range for the
                // new size and loads it, and it is a no-op when already running.
                currentLevel.resumeTiles();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int restoreCount = canvas.save();

        // From here on everything is drawn in imageRect coordinates, which the transform maps to
        // the view.
        canvas.concat(transform);

        // Draw the preview while tiles are missing or the transform is animating.
        boolean previewFinished = currentLevel != null && currentLevel.allTilesLoaded();
        // A missing previous level counts as done. An animation in progress always counts as
        // unfinished.
        boolean transitionFinished = (previousLevel == null || previousLevel.allTilesLoaded()) && !animating;
        // The preview is drawn first so tiles paint over it; any missing tile leaves the preview
        // visible in its place.
        if (!previewFinished || !transitionFinished) {
            draweeHolder.getTopLevelDrawable().draw(canvas);
        }

        if (previousLevel != null) {
            // Once the current level is complete and no animation runs, the previous level's
            // bitmaps go back to its source and it is dropped. Otherwise it draws beneath the
            // current level to fill gaps.
            if (previewFinished && !animating) {
                previousLevel.releaseTiles();
                previousLevel = null;
            } else {
                previousLevel.drawTiles(canvas);
            }
        }

        if (currentLevel != null) {
            currentLevel.drawTiles(canvas);
        }

        canvas.restoreToCount(restoreCount);

    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the preview drawable lets its animations and invalidations act on this view.
        return who == draweeHolder.getTopLevelDrawable() || super.verifyDrawable(who);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        // The preview is drawn under the transform, so its bounds do not match its screen area;
        // invalidating the whole view covers wherever it appears.
        invalidate();
    }

    public void translate(float dx, float dy) {
        // Moves the content opposite to the delta, as a scroll does. The level is kept, and its
        // range is recomputed with tiles that left the view returned.
        transform.postTranslate(-dx, -dy);
        updateCurrentLevel(true);
    }


    /**
     * Scale the image around the point (x, y).
     */
    public void scaleAt(float x, float y, float scale) {
        // The pivot is in view coordinates. The new scale may then switch levels.
        transform.postScale(scale, scale, x, y);
        selectLevel();
    }

    /**
     * Set the displayed level according to the current transform.
     */
    protected void selectLevel() {
        if (!levels.isEmpty()) {
            transform.getValues(matrixValues);
            // Effective scale is the smaller axis scale times density; for example, matrix scale
            // 1.5 at density 2 gives 3.
            float scale = density * Math.min(matrixValues[Matrix.MSCALE_X],
                    matrixValues[Matrix.MSCALE_Y]);
            TileLevel newLevel = levelForScale(scale);
            // After all levels were released by zooming out, zooming back above the smallest key
            // picks up the nearest level again.
            if (currentLevel == null && scale > levels.firstKey()) {
                currentLevel = newLevel;
                currentLevel.resumeTiles();
            } else if (currentLevel != null && scale < levels.firstKey()) {
                releaseLevels();
            } else if (currentLevel != null && scale > currentLevel.source.getScale()) {
                if (newLevel != currentLevel) {
                    setCurrentLevel(newLevel, true);
                }
            } else if (currentLevel != null && scale < currentLevel.source.getScale()
                    && newLevel != currentLevel) {
                setCurrentLevel(newLevel, true);
            }
            // The current level, whether switched or not, recomputes its range and releases tiles
            // that left it.
            updateCurrentLevel(true);
            invalidate();
        }
    }


    /**
     * Get the level that has the closest scale.
     */
    protected TileLevel levelForScale(float s) {
        TileLevel tileLevel = null;
        if (!levels.isEmpty()) {
            Float floor = levels.floorKey(s);
            Float ceil = levels.ceilingKey(s);
            // A missing neighbour counts as infinitely far, so a scale outside all keys picks the
            // end level.
            float floorDistance = floor != null ? s - floor : Float.MAX_VALUE;
            float ceilDistance = ceil != null ? ceil - s : Float.MAX_VALUE;
            float nearest = Math.min(ceilDistance, floorDistance);
            // On a tie the lower scale wins: for keys 1 and 2 and s = 1.5, both distances are 0.5
            // and level 1 is returned. An empty map returns null.
            Float tile = nearest == floorDistance ? floor : ceil;
            tileLevel = levels.get(tile);
        }
        return tileLevel;
    }


    /**
     * Stop all pending tile tasks.
     */
    protected void cancelAllTiles() {
        // Pauses every level, which cancels queued tasks inside each level's current range only;
        // loaded bitmaps stay in their tiles.
        for (Map.Entry<Float, TileLevel> levelEntry : levels.entrySet()) {
            levelEntry.getValue().pauseTiles();
        }
    }

    /**
     * Reset the levels. When layoutChanged is set, only the levels not laid out yet are reset.
     */
    protected void updateLevels(boolean layoutChanged) {
        // With false, every level is reset. With true, only levels not yet laid out are reset and
        // marked, so layout resets each level once.
        for (Map.Entry<Float, TileLevel> levelEntry : levels.entrySet()) {
            TileLevel level = levelEntry.getValue();
            if (!layoutChanged) {
                level.reset();
            } else {
                if(!level.laidOut) {
                    level.laidOut = true;
                    level.reset();
                }
            }
        }
    }

    /**
     * Set the currently displayed level.
     */
    private void setCurrentLevel(TileLevel newLevel, boolean resume) {
        if (currentLevel != newLevel) {
            // The level from two switches back is released first, so only the outgoing level is
            // kept alongside the new one.
            if (previousLevel != null) {
                previousLevel.releaseTiles();
            }
            previousLevel = currentLevel;
            currentLevel = newLevel;
            if (previousLevel != null) {
                // The outgoing level stops loading but keeps its bitmaps so it can draw under the
                // new level.
                previousLevel.pauseTiles();
            }
            // animateTransform passes false: it loads only the end matrix's tiles and resumes when
            // the animation ends.
            if (resume) {
                currentLevel.resumeTiles();
            }
            if (previousLevel == currentLevel) {
                throw new RuntimeException("No. No. No, no, no. NO! NOOOOOO!");
            }
        }
    }

    /**
     * Release level tiles.
     */
    private void releaseLevels() {
        // Returns both levels' bitmaps to their sources and resets them, so onDraw shows only the
        // preview.
        if (previousLevel != null) {
            previousLevel.releaseTiles();
            previousLevel = null;
        }
        if (currentLevel != null) {
            currentLevel.releaseTiles();
            currentLevel = null;
        }
    }

    /**
     * Update the visible tiles for the current level.
     */
    protected void updateCurrentLevel(boolean alsoReleaseTiles) {
        if (currentLevel != null) {
            // With true, the old range becomes the diff baseline and tiles that left the view are
            // handed back.
            currentLevel.updateTiles(alsoReleaseTiles);
            invalidate();
        }
    }


    // Transform



    /**
     * Get the current transform.
     */
    @NonNull
    public Matrix getTransform() {
        // Returns the live field. Changing it directly skips level selection until setTransform or
        // selectLevel runs.
        return transform;
    }

    /**
     * Set the transform to the specified matrix.
     */
    public void setTransform(@NonNull Matrix transformMatrix) {

        // Also the setter the ObjectAnimator in animateTransform calls on each frame through the
        // "transform" property.
        transform.set(transformMatrix);
        if (!animating) {
            // Outside an animation, the level may switch and tiles may load or be released.
            selectLevel();
        } else {
            // During an animation the level stays fixed. Only its drawn range and task priorities
            // follow each frame; no tiles are loaded or released. A scaleAt below the smallest
            // level during the animation leaves none.
            if (currentLevel != null) {
                currentLevel.computeVisibleRange();
            }
        }
        invalidate();
    }

    /**
     * Set how the image is fitted to the view.
     */
    public void setScaleToFit(@Nullable Matrix.ScaleToFit scaleToFit) {
        // Takes effect at the next layout or final preview image; the transform is not refit here.
        this.scaleToFit = scaleToFit;
    }

    @Nullable
    public Matrix.ScaleToFit getScaleToFit() {
        return scaleToFit;
    }

    /**
     * Transform the specified rect to fit the view.
     */
    public void fitTransformToRect(@NonNull RectF rect, Matrix.ScaleToFit scaleToFit) {
        // Overwrites the transform so that rect, given in imageRect coordinates, fills the view by
        // scaleToFit.
        computeFitMatrix(transform, rect, scaleToFit);
        selectLevel();
        invalidate();
    }

    /**
     * Animate the displayed tranform.
     */
    public void animateTransform(@NonNull Matrix startMatrix, @NonNull Matrix endMatrix,
            @NonNull TimeInterpolator interpolator, int duration) {
        // The end matrix decides the level before the animation starts, so that level's tiles can
        // load during it.
        endMatrix.getValues(matrixValues);

        float scale = Math.min(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSCALE_Y])
                * density;
        TileLevel endLevel = levelForScale(scale);

        // With no levels, nothing animates and the transform is left as it was.
        if (endLevel != null) {
            animating = true;
            // A different end level becomes current without resuming. The old one keeps drawing
            // underneath while the animation runs.
            setCurrentLevel(endLevel, false);
            // With false, the range comes from endMatrix alone instead of being composed with the
            // current transform.
            currentLevel.requestTilesFor(endMatrix, false);

            // Each frame's value, computed by MatrixAnimations.MatrixEvaluator from the two
            // matrices, goes through setTransform. The duration is in milliseconds.
            ObjectAnimator animator = ObjectAnimator.ofObject(this, "transform",
                    new MatrixAnimations.MatrixEvaluator(), startMatrix,
                    endMatrix).setDuration(duration * 1);
            animator.setInterpolator(interpolator);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Clearing the flag first lets selectLevel switch levels again, and
                    // resumeTiles loads the range at the final transform.
                    animating = false;
                    if (currentLevel != null) {
                        currentLevel.resumeTiles();
                    }
                    selectLevel();
                    invalidate();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // Android follows a cancel with onAnimationEnd, which then clears animating
                    // and resumes tiles.
                    selectLevel();
                    invalidate();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        }
    }

    /**
     * Animate to the specified transform.
     */
    public void animateToTransform(@NonNull Matrix endMatrix, @NonNull TimeInterpolator interpolator,
            int duration) {
        // The live transform object itself is the start value.
        animateTransform(transform, endMatrix, interpolator, duration);
    }

    /**
     * Compute the transform to fit the specified rect to the view.
     */
    public void computeFitMatrix(@NonNull Matrix matrix, @NonNull RectF rect,
            Matrix.ScaleToFit scaleToFit) {

        // Composes two fits: rect to imageRect, then imageRect to the latest viewRect. With rect
        // equal to imageRect the first step is identity; a 500×1000 image in a 1000×1000 view with
        // CENTER gets scale 1 and an x offset of 250.
        fitMatrix.setRectToRect(imageRect, viewRect, scaleToFit);
        matrix.setRectToRect(rect, imageRect, scaleToFit);
        matrix.postConcat(fitMatrix);
    }

    public void updateFitTransform(boolean animated) {
        // Needs both a fit mode and an adapter, otherwise nothing happens.
        if (scaleToFit != null && adapter != null) {
            if (animated) {
                // A new matrix is needed because computeFitMatrix uses the fitMatrix field as
                // scratch, and the animator keeps the end matrix for its whole run.
                Matrix fitMatrix = new Matrix();
                computeFitMatrix(fitMatrix, imageRect, scaleToFit);
                animateToTransform(fitMatrix, new LinearInterpolator(), 250);
            } else {
                fitTransformToRect(imageRect, scaleToFit);
            }
        }
    }


    protected void releaseResources() {
        // Runs before an adapter change: refit, drop queued tasks, then stop the executor, which
        // also interrupts a load in progress.
        updateFitTransform(false);
        taskQueue.clear();
        if (tileExecutor != null) {
            tileExecutor.shutdownNow();
        }
        // Resets every level, pausing it and emptying its ranges; cancelAllTiles then finds them
        // already paused.
        updateLevels(false);
        cancelAllTiles();
    }


    /**
     * A TileLevel represent a given scale. It contains a grid of Tile objects.
     */
    public class TileLevel {
        @NonNull
        TiledImageSource source;

        /**
         * Indexed [y][x], tilesY rows of tilesX tiles.
         */
        @NonNull
        Tile[][] tiles;

        /**
         * Columns and rows are rounded up, so a 1000-pixel width with 256-pixel tiles gives 4
         * columns, the last one partial.
         */
        int tilesX;
        int tilesY;

        /**
         * Visible view area mapped into this level's pixels. It is used both for the tile range
         * and as the target TileLoadTask distances are measured to.
         */
        @NonNull
        RectF viewRect = new RectF();

        /**
         * Inclusive tile indices currently tracked and drawn. An empty range means nothing is
         * drawn or loaded.
         */
        @NonNull
        Rect tileRange = new Rect();

        /**
         * Range before the latest update when updateTiles runs with release. An empty range makes
         * the next update load everything.
         */
        private Rect pendingRange = new Rect();

        Matrix tileMatrix = new Matrix();
        /**
         * scaleMatrix maps level pixels to imageRect coordinates and inverseMatrix does the
         * reverse. tileMatrix is scratch for mapping the view into the level.
         */
        Matrix scaleMatrix = new Matrix();
        Matrix inverseMatrix = new Matrix();

        private boolean laidOut = false;
        /**
         * Starts paused so the first resumeTiles computes the range and acquires the source.
         */
        private boolean paused = true;
        private Rect clipRect = null;

        TileLevel(@NonNull TiledImageSource source, float scale) {
            this.source = source;
            tilesX = TileMath.ceilDiv(source.getWidth(), tileSize);
            tilesY = TileMath.ceilDiv(source.getHeight(), tileSize);
            // For example, density 2 and source scale 4 give factor 0.5: each level pixel covers
            // half a unit of imageRect.
            float scaleFactor = scale / source.getScale();
            scaleMatrix.setScale(scaleFactor, scaleFactor);
            scaleMatrix.invert(inverseMatrix);
            createTileGrid();
        }

        /**
         * Debug description: scale, paused state, loaded state and tile range.
         */
        @Override
        public String toString() {
            return "G" + source.getScale() + " " +
                    "P" + (paused ? "1" : "0") + " " +
                    "R" + (allTilesLoaded() ? "1" : "0") + " " +
                    tileRange.toString();
        }

        /**
         * Create the tile grid.
         */
        void createTileGrid() {
            // Bounds are computed once per tile here; edge tiles are clamped to the source size.
            tiles = new Tile[tilesY][tilesX];
            for (int y = 0; y < tilesY; ++y) {
                Tile[] row = tiles[y];
                for (int x = 0; x < tilesX; ++x) {
                    row[x] = new Tile();
                    computeTileRect(row[x].bounds, x, y);
                }
            }
        }

        /**
         * Draw loaded tiles.
         */
        void drawTiles(@NonNull Canvas canvas) {
            // An empty range, such as after reset, draws nothing.
            if (!tileRange.isEmpty()) {
                final int restoreCount = canvas.save();
                // Tile bounds are in level pixels; this maps them into the imageRect space the
                // outer transform expects.
                canvas.concat(scaleMatrix);

                final int ymax = tileRange.bottom;
                final int xmax = tileRange.right;
                for (int y = tileRange.top; y <= ymax; ++y) {
                    for (int x = tileRange.left; x <= xmax; ++x) {
                        Tile tile = tiles[y][x];
                        if (tile.bitmap != null) {
                            // The range includes a one-tile margin, so some tiles fall outside the
                            // clip and are skipped here.
                            if(!canvas.quickReject(tile.bounds, Canvas.EdgeType.BW)){
                                canvas.drawBitmap(tile.bitmap, null, tile.bounds, tilePaint);
                            }
                        }
                    }
                }


                canvas.restoreToCount(restoreCount);
            }
        }

        /**
         * Check if all tiles in the range are loaded. An empty range is not loaded.
         */
        boolean allTilesLoaded() {
            // onDraw relies on the empty case returning false: a level whose range has not been
            // computed keeps the preview visible.
            if (!tileRange.isEmpty()) {
                final int ymax = tileRange.bottom;
                final int xmax = tileRange.right;
                for (int y = tileRange.top; y <= ymax; ++y) {
                    for (int x = tileRange.left; x <= xmax; ++x) {
                        if (tiles[y][x].bitmap == null) {
                            return false;
                        }
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Pause and cancel all pending tile loading tasks.
         */
        @UiThread
        void pauseTiles() {
            // Only tasks inside the current range are cancelled. Loaded bitmaps stay, and
            // updateTiles does nothing until resumeTiles.
            if (!paused) {
                paused = true;
                final int ymax = tileRange.bottom;
                final int xmax = tileRange.right;
                for (int y = tileRange.top; y <= ymax; ++y) {
                    for (int x = tileRange.left; x <= xmax; ++x) {
                        cancelTile(x, y);
                    }
                }
            }
        }

        /**
         * Release all loaded tiles and cancel all running tasks.
         */
        void releaseTiles() {
            // Walks the whole grid rather than tileRange, because requestTilesFor can load tiles
            // outside it.
            final int ycount = tilesY;
            final int xcount = tilesX;
            for (int y = 0; y < ycount; ++y) {
                for (int x = 0; x < xcount; ++x) {
                    releaseTile(x, y);
                }
            }
            // Pairs with the acquire in resumeTiles.
            source.release();
            // Reset empties the ranges, so a later resume reloads from scratch.
            reset();
        }

        /**
         * Resume pending tile loading tasks.
         * Sets the current range and request tasks.
         */
        @UiThread
        void resumeTiles() {
            if (paused) {
                paused = false;
                // The update runs first, then the source is acquired. pendingRange stays as the
                // last update or reset left it.
                updateTiles(false);
                source.acquire();
            }
        }

        /**
         * Set range to empty.
         */
        public void reset() {
            pauseTiles();
            pendingRange.setEmpty();
            tileRange.setEmpty();
        }

        /**
         * Ask the source to load visible tiles and send loading tasks if they don't already
         * have a pending task to get the data.
         */
        @UiThread
        void requestVisibleTiles() {
            final int ymax = tileRange.bottom;
            final int xmax = tileRange.right;
            for (int y = tileRange.top; y <= ymax; ++y) {
                for (int x = tileRange.left; x <= xmax; ++x) {
                    source.hasTile(x, y);
                    Tile tile = tiles[y][x];
                    // Skips tiles that already have a bitmap or a queued task, so repeated calls
                    // do not add duplicate tasks.
                    if (tile.bitmap == null && tile.loadTask == null) {
                        loadTile(x, y);
                    }
                }
            }
        }

        /**
         * Recompute the visible range.
         * If not paused and the previous range is not empty, release the tiles that left
         * the range and load the ones that entered it.
         * If the previous range is empty, load all the tiles within the range.
         */
        @UiThread
        void updateTiles(boolean release) {
            if (!paused) {
                if (release) {
                    // With release, the range before this update becomes the baseline for diffing.
                    pendingRange.set(tileRange);
                }
                computeVisibleRange();
                // For example, with old columns 0–3 and new columns 1–4 in the same rows, column 0
                // is released, column 4 is loaded and columns 1–3 are left alone.
                if (!pendingRange.isEmpty()) {
                    final int xmax = pendingRange.right;
                    final int ymax = pendingRange.bottom;
                    for (int y = pendingRange.top; y <= ymax; ++y) {
                        for (int x = pendingRange.left; x <= xmax; ++x) {
                            if (y < tileRange.top || y > tileRange.bottom
                                    || x < tileRange.left || x > tileRange.right) {
                                releaseTile(x, y);
                            }
                        }
                    }
                    final int xmax2 = tileRange.right;
                    final int ymax2 = tileRange.bottom;
                    for (int y = tileRange.top; y <= ymax2; ++y) {
                        for (int x = tileRange.left; x <= xmax2; ++x) {
                            if (y < pendingRange.top || y > pendingRange.bottom
                                    || x < pendingRange.left || x > pendingRange.right) {
                                loadTile(x, y);
                            }
                        }
                    }
                } else {
                    // No baseline, so every tile in the new range is loaded.
                    final int xmax = tileRange.right;
                    final int ymax = tileRange.bottom;
                    for (int y = tileRange.top; y <= ymax; ++y) {
                        for (int x = tileRange.left; x <= xmax; ++x) {
                            loadTile(x, y);
                        }
                    }
                }

                // A final sweep requests any in-range tile still without a bitmap or task, such as
                // one whose task pauseTiles cancelled.
                requestVisibleTiles();
            }
        }

        /**
         * Convert view rect (view coordinates) to tile rect (grid coordinates).
         */
        void computeVisibleRange() {
            // Visible area in the view's content coordinates, including scroll.
            viewRect.set(getScrollX(), getScrollY(),
                    getScrollX() + getRight() - getLeft(),
                    getScrollY() + getBottom() - getTop());
            // The inverse transform takes view coordinates to imageRect coordinates, then
            // inverseMatrix takes them to level pixels.
            transform.invert(tileMatrix);
            tileMatrix.postConcat(inverseMatrix);
            tileMatrix.mapRect(viewRect);

            // For example, with a visible x span of 300–900 and 256-pixel tiles, round(300/256) =
            // 1 becomes column 0 and round(900/256) = 4 becomes column 5, clamped to the last
            // column.
            TileMath.computeTileRange(tileRange, viewRect, tileSize, tilesX, tilesY);
        }

        /**
         * Load the tiles that intersects a given rect,
         * used when animating the transform.
         */
        void requestTilesFor(Matrix viewMatrix, boolean includeCurrent) {
            Rect tmpRect = new Rect();
            Matrix tmpMatrix = new Matrix();

            viewRect.set(getScrollX(), getScrollY(),
                    getScrollX() + getRight() - getLeft(),
                    getScrollY() + getBottom() - getTop());

            // With true, viewMatrix is applied after the current transform, as a delta. With
            // false, it replaces the transform.
            if (includeCurrent) {
                tileMatrix.set(transform);
                tileMatrix.postConcat(viewMatrix);
            } else {
                tileMatrix.set(viewMatrix);
            }
            tileMatrix.invert(tmpMatrix);
            tmpMatrix.postConcat(inverseMatrix);
            tmpMatrix.mapRect(viewRect);

            // The range goes into a local Rect, so tileRange and the diff in updateTiles never see
            // these loads.
            TileMath.computeTileRange(tmpRect, viewRect, tileSize, tilesX, tilesY);
            final int xmax = tmpRect.right;
            final int ymax = tmpRect.bottom;
            for (int y = tmpRect.top; y <= ymax; ++y) {
                for (int x = tmpRect.left; x <= xmax; ++x) {
                    final Tile tile = tiles[y][x];
                    if (tile.bitmap == null && tile.loadTask == null) {
                        loadTile(x, y);
                    }
                }
            }
        }

        /**
         * Compute the tile bounds (grid coordinates) from the tile coordinates.
         */
        void computeTileRect(@NonNull RectF rect, int x, int y) {
            TileMath.computeTileRect(rect, tileSize, x, y, source.getWidth(), source.getHeight());
        }

        /**
         * Cancel a pending task to load a tile.
         */
        void cancelTileTask(@NonNull Tile tile) {
            if (tile.loadTask != null) {
                // remove succeeds only while the task is still queued. A task already running
                // still posts its result, which may set the bitmap if the level is current or
                // unpaused.
                tileExecutor.remove(tile.loadTask);
                tile.loadTask = null;
            }
        }

        /**
         * Request the tile data to the source (will ask the image provider if previously released or load the tile),
         * or send a task to do it.
         */
        @UiThread
        void loadTile(int x, int y) {
            final Tile tile = tiles[y][x];
            if (tile.loadTask == null) {
                // Tiles the source already holds are taken at once on the UI thread. Others are
                // queued, with loadTask assigned before execute so later calls skip this tile.
                if (source.hasTile(x, y)) {
                    tile.bitmap = source.getTile(x, y);
                } else {
                    tileExecutor.execute(tile.loadTask = new TileLoadTask(x, y, tile, this));
                }
            }
        }

        /**
         * Cancel the pending task for this tile and tells the source to release it.
         */
        @UiThread
        void releaseTile(int x, int y) {
            final Tile tile = tiles[y][x];
            cancelTileTask(tile);
            if (tile.bitmap != null) {
                // The bitmap goes back to the source through putTile, and the slot is cleared so
                // drawTiles skips it.
                source.putTile(x, y, tile.bitmap);
                tile.bitmap = null;
            }
        }

        /**
         * Cancel the loading task for a given tile.
         */
        void cancelTile(int x, int y) {
            final Tile tile = tiles[y][x];
            cancelTileTask(tile);
        }
    }

    /**
     * A Tile is a part of the image at a given level.
     */
    class Tile {
        @NonNull
        RectF bounds = new RectF();
        @Nullable
        Bitmap bitmap;
        @Nullable
        TileLoadTask loadTask;

        /**
         * Compute the distance between the centers of the tile and a given rect.
         */
        float distanceTo(@NonNull RectF other) {
            // Both rects are in level pixels. For example, centers at (128,128) and (428,528) are
            // 500 apart.
            final float dx = bounds.centerX() - other.centerX();
            final float dy = bounds.centerY() - other.centerY();
            return (float) Math.sqrt(dx * dx + dy * dy);
        }
    }

    /**
     * A task to load the tile (x,y) from the source.
     * Tasks are ordered by the distance of their tile to the visible area of its level.
     */
    class TileLoadTask implements Comparable, Runnable {

        int tileX;
        int tileY;
        Tile tile;
        TileLevel level;

        public TileLoadTask(int x, int y, @NonNull Tile tile, @NonNull TileLevel level) {
            tileX = x;
            tileY = y;
            this.tile = tile;
            this.level = level;
        }

        @Override
        public void run() {
            final long start = System.currentTimeMillis();
            // Only the source fetch runs on the executor thread; everything after it is posted to
            // the UI thread.
            final Bitmap bitmap = level.source.getTile(tileX, tileY);
            post(new Runnable() {
                @Override
                public void run() {
                    tile.loadTask = null;
                    // A level paused by a switch, and no longer current, keeps its old bitmaps but
                    // does not take this new one.
                    if (!level.paused || level == currentLevel) {
                        tile.bitmap = bitmap;
                        // The tile's bounds go through scaleMatrix and then the transform, so only
                        // its area in view coordinates is redrawn.
                        tmpRect.set(tile.bounds);
                        level.scaleMatrix.mapRect(tmpRect);
                        transform.mapRect(tmpRect);
                        invalidate((int) tmpRect.left, (int) tmpRect.top,
                                (int) tmpRect.right, (int) tmpRect.bottom);
                    }
                }
            });
        }

        @Override
        public int compareTo(@NonNull Object o) {
            // Expects the other queued object to be a TileLoadTask.
            return compareDistance((TileLoadTask) o);
        }

        public int compareDistance(@NonNull TileLoadTask other) {
            final float distanceA = tile.distanceTo(level.viewRect);
            final float distanceB = other.tile.distanceTo(other.level.viewRect);
            // Truncation to int makes distances less than 1 apart compare equal; for example, 10.7
            // and 10.2 give 0.
            return (int) (distanceA - distanceB);
        }
    }

    public void setPreviewListener(OnPreviewLoadedListener previewListener){
        // Replaces any earlier listener; null stops notifications.
        this.previewListener = previewListener;
    }
}
