/*
 * Loads one PDF page through a PageTileLayer and redraws it as its tiles arrive. setDataSource
 * closes any earlier layer and builds a new one; once the page loads, the callback gives the layer
 * the view size, subscribes tileCallback and calls refresh. Every state setter (visibility, zoom,
 * offset, scroll, only-when-scaled) ends in refresh, which asks the layer for the grid only when
 * all its conditions hold, and onDraw draws that grid. setLocalPath and setRenderingEnabled must
 * be called before setDataSource to take effect for that page.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.events.EventCallback;

/**
 * Draws one PDF page as tiles: a {@link PageTileLayer} opens the page of the description's
 * document in the background, then renders the tiles the screen shows at the current zoom. The
 * grid scale follows the zoom by powers of two, up to the maximum tiling zoom.
 */
public class PDFTileView extends BaseTileView {

    /**
     * Told when tiles of the page have been rendered.
     */
    public interface TileViewLoadListener {
        void onTilesLoaded(PDFTileView view);
    }

    /** Side of a tile in pixels. */
    private static final int TILE_SIZE = 256;

    private PageTileLayer layer;
    private String localPath;
    private float zoom = 1f;
    private float maxTilingZoom = 4f;
    private boolean renderingEnabled = true;
    private boolean visibleFlag = true;
    private boolean onlyWhenScaled;
    private TileViewLoadListener loadListener;

    /**
     * Uses postInvalidate so the redraw request is valid from any thread. The same instance is
     * added to and removed from the layer, so it must stay one object.
     */
    private final EventCallback<Void> tileCallback = new EventCallback<Void>() {
        @Override
        public void onEvent(Object sender, Void event) {
            postInvalidate();
            if (loadListener != null) {
                loadListener.onTilesLoaded(PDFTileView.this);
            }
        }
    };

    public PDFTileView(Context context) {
        super(context);
    }

    /**
     * The file the page is read from, in place of the description's own source.
     */
    public void setDescription(String path) {
        localPath = path;
    }

    @Override
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public void setDataSource(LEPDFDescription pdfDescription) {
        onDestroyTiles();
        // A local path set earlier takes precedence over the description's source file.
        String path = localPath != null ? localPath
                : (pdfDescription.getSource() != null ? pdfDescription.getSource().getAbsolutePath() : null);
        // No layer is built while rendering is disabled. Enabling rendering later only changes the
        // flag, so setDataSource must be called again to build the layer.
        if (path == null || !renderingEnabled) {
            return;
        }
        layer = new PageTileLayer(this, path, pdfDescription.getPageIndex(), pdfDescription.getCropRect(), TILE_SIZE,
                pdfDescription.getPageSize2(), new PageTileLayer.PageLoadListener() {
                    @Override
                    public void onPageLoaded(PageTileLayer pageTileLayer) {
                        // Ignores the load of a layer that a later setDataSource or onDestroyTiles
                        // has already replaced or dropped.
                        if (pageTileLayer == layer) {
                            pageTileLayer.setViewSize(getWidth(), getHeight());
                            pageTileLayer.addTileListener(tileCallback);
                            refresh();
                        }
                    }
                });
    }

    @Override
    public void refresh() {
        // Skips loading until the layer reports a positive base scale. With onlyWhenScaled, it
        // also waits until the zoom is above 1.
        if (layer != null && renderingEnabled && visibleFlag && layer.baseScale > 0 && (!onlyWhenScaled || zoom > 1f)) {
            layer.updateLocation();
            float tilingZoom = 1f;
            // Takes the largest power of two not above min(zoom, maxTilingZoom). For example, zoom
            // 3 with max 4 gives 2, zoom 10 gives 4, and zoom 0.5 stays 1.
            while (tilingZoom * 2 <= Math.min(zoom, maxTilingZoom)) {
                tilingZoom *= 2;
            }
            float gridScale = layer.baseScale * tilingZoom;
            layer.setZoom(zoom, gridScale);
            layer.loadCurrentGrid(gridScale);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (layer != null) {
            layer.setViewSize(w, h);
            refresh();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layer != null && visibleFlag) {
            layer.drawCurrentGrid(canvas, true, 1f);
        }
    }

    @Override
    public void clearTiles() {
        if (layer != null) {
            // Keeps the layer and its listener, so a later refresh can render the tiles again.
            layer.releaseTiles();
        }
        invalidate();
    }

    @Override
    public void onDestroyTiles() {
        if (layer != null) {
            layer.removeTileListener(tileCallback);
            layer.close();
            layer = null;
        }
    }

    @Override
    public void recycle() {
        // Closing the layer means a new setDataSource is needed before anything draws.
        onDestroyTiles();
    }

    @Override
    public void setVisibleRect(Rect visibleRect) {
        refresh();
    }

    @Override
    public void setTileBackroundColor(int background) {
        setBackgroundColor(background);
    }

    @Override
    public void setMaxTilingZoom(float maxTilingZoom) {
        this.maxTilingZoom = maxTilingZoom;
    }

    @Override
    public void setRenderingEnabled(boolean enabled) {
        renderingEnabled = enabled;
        if (!enabled) {
            clearTiles();
        }
    }

    @Override
    public void setOnlyWhenScaled(boolean enabled) {
        onlyWhenScaled = enabled;
        refresh();
    }

    @Override
    public void setVisibleFlag(boolean flag) {
        visibleFlag = flag;
        refresh();
    }

    @Override
    public void setZoomAndRect(float zoom, Constants.Rect rect) {
        // Only the zoom is kept; the rect is not used.
        this.zoom = zoom;
        refresh();
    }

    @Override
    public void setOffset(float x, float y) {
        // The offset is not stored; refresh has the layer update its own location.
        refresh();
    }

    @Override
    public void scrollBy(float dx, float dy) {
        refresh();
    }

    @Override
    public void setOnTilesLoadedListener(TileViewLoadListener listener) {
        loadListener = listener;
    }
}
