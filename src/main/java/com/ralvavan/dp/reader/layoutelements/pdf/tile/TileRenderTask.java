/*
 * Renders one tile's region of the page into that tile's own bitmap on a background thread, then
 * marks the tile loaded or not loaded. The tile is the task's data. renderSync draws in steps,
 * checks for cancellation between them, and holds one of the layer's render permits while drawing,
 * which close relies on. A non-null result only signals success, because the pixels are already in
 * the tile's bitmap.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.os.Task;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.Renderer;

import java.util.concurrent.Semaphore;

/**
 * Task responsible for rendering a tile bitmap on a background thread.
 */
public class TileRenderTask extends Task {

    public TileRenderTask(PageTile data) {
        super(data);
    }

    @Override
    public Object doInBackground() {
        return renderBitmap();
    }

    @Override
    public void postExecute(Object bitmap) {
        onRenderComplete((Bitmap) bitmap);
    }

    /**
     * Returns null, leaving the tile not loaded, when the task is cancelled, the tile is disabled,
     * or its bounds have no area.
     */
    public Bitmap renderBitmap() {
        if (isCancelled() || _data == null) {
            return null;
        }
        PageTile tile = (PageTile) _data;
        boolean disabled = tile.disabled;
        try {
            if (!disabled) {
                int width = (int) tile.bounds.width();
                int height = (int) tile.bounds.height();
                if (!isCancelled() && !isCancelled() && tile.bounds.width() > 0.0F && tile.bounds.height() > 0.0F) {
                    PageTileLayer pageTileLayer = tile.grid.layer;
                    // The offsets shift the page so the tile's region lands at the bitmap origin:
                    // bounds.left 256, scale 2 and a page rect left of 10 give offsetX -256 - 20 =
                    // -276.
                    return renderSync(width, height, (int) ((-tile.bounds.left) - tile.scale * (pageTileLayer.getPageRect().left)), (int) ((-tile.bounds.top) - tile.scale * (pageTileLayer.getPageRect().top)));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private Bitmap renderSync(int width, int height, int offsetX, int offsetY) throws Exception {
        PageTile tile = (PageTile) _data;
        if (!isCancelled() && width > 0 && height > 0 && tile.grid.layer.pageIndex > -1) {
            Bitmap bitmap = tile.bitmap;
            PageTileLayer pageTileLayer = tile.grid.layer;
            if (bitmap != null) {
                PDFPage pdfPage = tile.grid.layer.page;
                Semaphore renderPermits = tile.grid.layer.renderPermits;
                // The permit is taken before the page is used; if close has already cleared the
                // page, the permit is handed back at once.
                renderPermits.acquire();
                if (pdfPage == null) {
                    renderPermits.release();
                    return null;
                }
                Constants.Size pageSize = pageTileLayer.pageSize;
                // The matrix covers the whole page at the tile's scale, with rotation argument 0,
                // placed by the offsets.
                Matrix displayMatrix = pdfPage.getDisplayMatrix(offsetX, offsetY, (int) ((pageSize.width) * (tile.scale)), (int) ((tile.scale) * (pageSize.height)), 0);
                // The bitmap is cleared to white first, so areas the page leaves unpainted do not
                // keep pixels from its earlier use.
                bitmap.eraseColor(0xFFFFFFFF);
                Progress progress = null;
                RenderContext renderContext = null;
                Renderer pdfRenderer = null;
                boolean cancelled = false;
                try {
                    if (!isCancelled()) {
                        pdfRenderer = Renderer.create(bitmap);
                        renderContext = RenderContext.create();
                        renderContext.setMatrix(displayMatrix);
                        renderContext.setHalftoneLimit(Integer.MAX_VALUE);
                        progress = pdfPage.startRender(renderContext, pdfRenderer, 0);
                        // 1: to be continued, 2: finished
                        int progressState = 1;
                        while (progressState != 2 && !cancelled) {
                            // Rendering continues in steps with argument 10, and cancellation is
                            // checked after each one, so a cancel takes effect within one step.
                            progressState = progress.continueProgress(10);
                            cancelled = isCancelled();
                        }
                    }
                } catch (Throwable throwable) {
                    // On failure the native objects and the permit are released before the error
                    // propagates.
                    if (progress != null) {
                        progress.release();
                    }
                    if (renderContext != null) {
                        renderContext.release();
                    }
                    if (pdfRenderer != null) {
                        pdfRenderer.release();
                    }
                    renderPermits.release();
                    throw throwable;
                }
                if (progress != null) {
                    progress.release();
                }
                if (renderContext != null) {
                    renderContext.release();
                }
                if (pdfRenderer != null) {
                    pdfRenderer.release();
                }
                renderPermits.release();
                // A render stopped by cancellation returns null, so the tile is never marked
                // loaded with a partial image.
                return cancelled ? null : bitmap;
            }
        }
        return null;
    }

    public void onRenderComplete(Bitmap bitmap) {
        // Both branches clear renderTask so startRender can run again; success also records
        // loadedTime and starts the fade through setLoaded.
        if (bitmap != null) {
            ((PageTile) _data).renderTask = null;
            ((PageTile) _data).loadedTime = System.currentTimeMillis();
            ((PageTile) _data).setLoaded(true);
        } else if (_data != null) {
            ((PageTile) _data).renderTask = null;
            ((PageTile) _data).setLoaded(false);
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }
}
