/*
 * Holds one square tile of a grid: a bitmap taken from BitmapPool that a TileRenderTask fills with
 * its part of the page, and that fades in once the tile is marked loaded. Its destination
 * rectangle comes from its column, its row and the layer's current zoom, and is recomputed lazily.
 * State listeners hear changes to loaded, and rendered listeners hear each fade frame. reset
 * returns the bitmap to the pool and clears the state so the tile can render again.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.events.EventCallback;
import com.ralvavan.events.EventDispatcher;
import com.ralvavan.utils.AnimationMultiple;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Represents a tile of a TileGrid.
 */
public class PageTile {
    /**
     * Shared by all tiles; it is atomic, so tiles built on different threads still get distinct
     * serial numbers.
     */
    private static AtomicLong serialCounter = new AtomicLong(0L);
    private final EventDispatcher stateListeners = new EventDispatcher();
    private final EventDispatcher renderedListeners = new EventDispatcher();
    private final Paint paint;
    boolean disabled;
    Bitmap bitmap;
    long lastDrawTime;
    long serialNumber;
    boolean loaded;
    /**
     * Region of the tile in pixels at the grid's scale; TileRenderTask takes the render size and
     * offset from it and renders nothing when its width or height is not positive.
     */
    RectF bounds;
    TileGrid grid;
    /**
     * Cached by updateGeometry together with destRect; both stay valid until the layer's zoom
     * changes.
     */
    float tileSizeOnPage;
    float scale;
    int sizePx;
    float cachedZoom;
    int column;
    int row;
    int version = -1;
    /**
     * Current fade level from 0 to 255, set by fadeAnimation and multiplied by the draw opacity.
     */
    int alpha = 0;
    /**
     * Non-null while a render is pending or running; startRender will not start another until the
     * task's completion or reset clears it.
     */
    TileRenderTask renderTask;
    public long loadedTime;
    /**
     * Reused destination rectangle; while it is empty, updateGeometry treats the geometry as not
     * yet computed.
     */
    private final Rect destRect = new Rect();
    private final AnimationMultiple fadeAnimation;

    public PageTile() {
        serialNumber = serialCounter.incrementAndGet();
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        serialNumber += 1L;
        applyPaintQuality(true);
        fadeAnimation = new AnimationMultiple();
        // Each animation frame copies its value into alpha and fires the rendered listeners so the
        // owner can redraw the fading tile.
        fadeAnimation.addAnimationMultipleListener(new AnimationMultiple.OnAnimationMultipleChangedListener() {
            @Override
            public void onAnimationMultipleChanged(Object source, float[] value) {
                alpha = (int) (value[0]);
                notifyRendered();
            }
        });
    }

    public void cancelRender() {
        if (renderTask != null) {
            renderTask.cancel();
        }
    }

    public void reset() {
        // The render is asked to stop before its bitmap goes back to the pool, where another tile
        // may acquire it.
        cancelRender();
        if (bitmap != null) {
            BitmapPool.getInstance().release(bitmap);
        }
        bitmap = null;
        if (isLoaded()) {
            setLoaded(false);
        }
        renderTask = null;
        lastDrawTime = 0;
        // version -1 and alpha 0 return the tile to its just-built state, so the next load fades
        // in from nothing again.
        version = -1;
        alpha = 0;
        fadeAnimation.stopAnimation();
    }

    private float computeTileSize() {
        PageTileLayer pageTileLayer = grid.layer;
        float zoom = cachedZoom;
        float currentBaseScale = pageTileLayer.baseScale * zoom;
        // Gives the tile size in layer coordinates at the current zoom: with baseScale 0.5, zoom
        // 2, grid scale 2 and sizePx 256 it is 0.5*2/2*256 = 128.
        return currentBaseScale / scale * sizePx;
    }

    public void computeRect(float tileSizeOnPage, Rect pageRect) {
        // Tiles sit edge to edge from the origin: column 3 with size 128 gives left 384 and right
        // 512.
        pageRect.left = (int) (column * tileSizeOnPage);
        pageRect.top = (int) (row * tileSizeOnPage);
        pageRect.right = (int) (column * tileSizeOnPage + tileSizeOnPage);
        pageRect.bottom = (int) (row * tileSizeOnPage + tileSizeOnPage);
    }

    public boolean isVisibleIn(Constants.Rect visibleRect) {
        updateGeometry();
        float tileSizeOnPage = this.tileSizeOnPage;
        int minColumn = (int) (visibleRect.origin.x / tileSizeOnPage);
        int minRow = (int) (visibleRect.origin.y / tileSizeOnPage);
        // The +1 rounds the far edge up so a partly visible tile counts: origin x 300, width 400
        // and tile size 128 give minColumn 2 and maxColumn (int)(700/128+1) = 6, so columns 2 to 5
        // pass the exclusive test.
        int maxColumn = (int) ((visibleRect.origin.x + visibleRect.size.width) / tileSizeOnPage + 1.0);
        int maxRow = (int) ((visibleRect.origin.y + visibleRect.size.height) / tileSizeOnPage + 1.0);
        return column >= minColumn && column < maxColumn && row >= minRow && row < maxRow;
    }

    public boolean isVisible() {
        updateGeometry();
        return isVisibleIn(grid.layer.getVisibleRect());
    }

    @SuppressLint("NewApi")
    public void startRender() {
        // Only an unloaded tile with no render in flight starts one. A pooled bitmap is used
        // first; a new sizePx square bitmap is made only when the pool is empty, and an
        // out-of-memory error leaves bitmap null.
        if (!loaded && renderTask == null) {
            bitmap = BitmapPool.getInstance().acquire();
            if (bitmap == null) {
                try {
                    bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e2) {
                    e2.printStackTrace();
                }
            }
			renderTask = new TileRenderTask(this);
            // Without a bitmap the task is created but not run, so renderTask stays set and later
            // startRender calls do nothing until reset clears it.
            if (bitmap != null) {
                renderTask.execute();
            }
        }
    }

    private void applyPaintQuality(boolean hq) {
        if (hq) {
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
        } else {
            paint.setAntiAlias(false);
            paint.setDither(false);
            paint.setFilterBitmap(false);
        }
    }

    public void draw(Canvas canvas, boolean hq, float opacity) {
        if (canvas == null) {
            return;
        }
        PageTileLayer pageTileLayer = grid.layer;
        // Nothing is drawn until a render has finished and marked the tile loaded.
        if (bitmap == null || !loaded) {
            return;
        }
        updateGeometry();
        // Fade level and caller opacity combine: alpha 255 with opacity 0.5 draws at 127.
        paint.setAlpha((int) (alpha * opacity));
        canvas.drawBitmap(bitmap, null, destRect, paint);
        lastDrawTime = System.currentTimeMillis();
    }

    public void addStateListener(EventCallback<Void> callback) {
        stateListeners.addListener(callback);
    }

    public void addRenderedListener(EventCallback<Void> callback) {
        renderedListeners.addListener(callback);
    }

    protected void notifyRendered() {
        renderedListeners.fire(this, null);
    }

    public void notifyStateChanged() {
        stateListeners.fire(this, null);
    }

    /**
     * Any change of loaded, including a change to false, restarts the fade from 0 to 255 with a
     * duration argument of 500 and notifies state listeners; a call with the current value does
     * nothing.
     */
    public void setLoaded(boolean loaded) {
        if (this.loaded != loaded) {
            this.loaded = loaded;
            fadeAnimation.startAnimation(0.0F, 255.0F, 500);
            notifyStateChanged();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    private void updateGeometry() {
        // Recomputes only when the layer's zoom differs from the cached one or destRect was never
        // filled, so repeated draws at one zoom skip the arithmetic.
        if (cachedZoom != grid.layer.zoom || destRect.isEmpty()) {
            cachedZoom = grid.layer.zoom;
            tileSizeOnPage = computeTileSize();
            computeRect(tileSizeOnPage, destRect);
        }
    }
}
