/*
 * Loads one PDF page in the background and keeps tile grids keyed by render scale, drawing the
 * grid that matches the current scale. The visible area is the display's extent in the view's own
 * coordinates, taken from the view's position on screen, and tiles inside it are sent to render.
 * Listeners added with addTileListener fire when a tile becomes loaded, when a visible loaded tile
 * reports a rendered step, and when search results change. requestTiles and loadCurrentGrid do
 * nothing until the load sets pageLoaded. close cancels the load and closes the page on the same
 * serial executor the load uses.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.events.EventCallback;
import com.ralvavan.events.EventDispatcher;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.os.Task;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.utils.SizeF;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Represents a PDF page rendered as a grid of tiles.
 * Handles tile creation, zoom level changes, search results, and visible range computation.
 */
@SuppressLint("NewApi")
public class PageTileLayer {

    final String documentPath;
    final int pageIndex;
    private final View view;
    /**
     * Written by the load task and cleared by close, both under this object's lock, so exactly one
     * of them closes the opened handles.
     */
    ZalteroUtils.DocumentHandle document;
    PDFPage page;
    Constants.Size pageSize = null;
    /**
     * One reused instance returned by getVisibleRect; callers see its values change on the next
     * call.
     */
    final Constants.Rect visibleRect = new Constants.Rect();
    private Point displaySize = null;
    private final EventDispatcher tileListeners = new EventDispatcher<>();
    private final Point screenOrigin = new Point();
    private float viewHeight;
    private float viewWidth;
    /**
     * Scale that fits the page width to the view width, set by setViewSize; multiplied by zoom it
     * maps page units to view pixels.
     */
    float baseScale;
    float zoom;
    /**
     * Scale of the grid currently shown; setZoom switches currentGrid when this changes.
     */
    float gridScale;
    HashMap<Float, TileGrid> gridsByScale = new HashMap<Float, TileGrid>();
    private RectF pageRect;
    /**
     * volatile because the load task sets it on a background thread while requestTiles and
     * loadCurrentGrid read it elsewhere; it is set only after page, pageSize and pageRect are
     * assigned.
     */
    private volatile boolean pageLoaded = false;
    /**
     * Each tile render holds one of these 10 permits while it draws; close takes all 10 so the
     * page is closed only when no render is using it.
     */
    final Semaphore renderPermits = new Semaphore(10);
    /**
     * Ordered by grid scale; because equal scales compare as 0, the set keeps one grid per scale.
     */
    ConcurrentSkipListSet<TileGrid> sortedGrids = new ConcurrentSkipListSet<>(new Comparator<TileGrid>() {
        @Override
        public int compare(TileGrid tileGrid, TileGrid tileGrid2) {
            return compareByScale(tileGrid, tileGrid2);
        }
        public int compareByScale(TileGrid tileGrid, TileGrid tileGrid2) {
            return (tileGrid.scale < tileGrid2.scale ? -1 : (tileGrid.scale > tileGrid2.scale ? 1 : 0));
        }
    });
    int tileSize;
    private TileGrid currentGrid;
    private int minRow, maxRow, minColumn, maxColumn;
    private List<RectF> searchResults;
    Paint paint = new Paint();
    RectF highlightBounds = new RectF();
    private AsyncTask<Void, Void, Void> loadTask;

    int rotation;
    /**
     * Passes a tile's rendered step, such as a fade frame, on to the layer's listeners, but only
     * for a tile that is visible and already loaded.
     */
    EventCallback<Void> visibleTileListener = new EventCallback<Void>() {
        @Override
        public void onEvent(Object from, Void data) {
            PageTile tile = (PageTile) from;
            if (tile.isVisible()) {
                if (tile.isLoaded()) {
                    notifyChanged();
                }
            }
        }
    };
    /**
     * Passes a tile's change to loaded on to the layer's listeners; a change to not loaded is
     * ignored.
     */
    EventCallback<Void> loadedTileListener = new EventCallback<Void>() {
        @Override
        public void onEvent(Object from, Void data) {
            PageTile tile = (PageTile) from;
            if (tile.isLoaded()) {
                notifyChanged();
            }
        }
    };

    /**
     * Listener for page load completion.
     */
    public interface PageLoadListener {
        /**
         * Called when the page has been loaded.
         */
        void onPageLoaded(PageTileLayer pageTileLayer);
    }

    /**
     * Creates a PageTileLayer to load the given PDF page (index, 0-based).
     * @param tileSizePx size of a tile in pixels (square)
     */
    public PageTileLayer(View view, String docPath, int pageIndex, Constants.Rect pageRect, int tileSizePx, Constants.Size pageSize, @NonNull final PageLoadListener pageLoadListener) {
        this.view = view;
        this.documentPath = docPath;
        this.pageIndex = pageIndex;
        this.tileSize = tileSizePx;
        // The caller's pageSize is used only until the load replaces it with the size the PDF
        // reports.
        this.pageSize = pageSize;
        // Start loading the page in background
        loadPage(pageRect, pageLoadListener);
    }

    /**
     * Updates the visible range of tiles.
     */
    public void updateVisibleRange() {
        // Same tile size formula as in PageTile: zoom 2, baseScale 0.5, gridScale 2 and tileSize
        // 256 give 128, so a visible x range from 300 to 700 gives minColumn 2 and maxColumn 6.
        float tileSizeOnPage = zoom * baseScale / gridScale * tileSize;
        Constants.Rect visibleRect = getVisibleRect();
        minColumn = (int) (visibleRect.origin.x / tileSizeOnPage);
        minRow = (int) (visibleRect.origin.y / tileSizeOnPage);
        maxColumn = (int) ((visibleRect.origin.x + visibleRect.size.width) / tileSizeOnPage + 1.0);
        maxRow = (int) ((visibleRect.origin.y + visibleRect.size.height) / tileSizeOnPage + 1.0);
    }

    boolean isTileVisible(PageTile tile) {
        // Both ends are inclusive here, and the range is the one updateVisibleRange last computed.
        return tile.column >= minColumn && tile.column <= maxColumn && tile.row >= minRow && tile.row <= maxRow;
    }

    private void loadPage(final Constants.Rect pageRect, @NonNull final PageLoadListener pageLoadListener) {
        // Runs on the serial executor, so it finishes before any close task that close later
        // queues on the same executor.
        loadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Cancellation is checked here and again once the page is open; a cancel after
                    // that lets the load run to the end.
                    if (!isCancelled()) {
                        // Opening happens outside the lock; the result is kept only if no cancel
                        // arrived while it was opening.
                        ZalteroUtils.DocumentHandle openedDocument = ZalteroUtils.openDocument(documentPath);
                        PDFPage openedPage = ZalteroUtils.loadPage(openedDocument, pageIndex, false);
                        synchronized (PageTileLayer.this) {
                            // close calls cancel before taking this lock, so either this check
                            // sees the cancel and closes the handles here, or the handles are
                            // stored before close copies them and close disposes of them.
                            if (isCancelled()) {
                                openedDocument.closePage(openedPage);
                                openedDocument.close();
                                return null;
                            }
                            document = openedDocument;
                            page = openedPage;
                        }
                        SizeF size = openedPage.getSize();
                        // pageSize must be set before convertToPageRect, which scales relative
                        // coordinates by it.
                        PageTileLayer.this.pageSize = new Constants.Size(size.getWidth(), size.getHeight());
                        // Adjust page rect
                        PageTileLayer.this.pageRect = convertToPageRect(pageRect);
                        pageLoaded = true;
                        updateLocation();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onPageLoaded(result);
            }

            protected void onPageLoaded(Void result) {
                // The listener is not told about a load that was cancelled.
                if (!isCancelled()) {
                    pageLoadListener.onPageLoaded(PageTileLayer.this);
                }
            }
        };
        // Execute in serial executor
        loadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void close() {
        try {
            // Cancel page loading in background
            if (loadTask != null) {
                // Interrupts the load if it is running; its cancellation check under the lock
                // stops it from storing a page after this point.
                loadTask.cancel(true);
            }
            // Release bitmaps
            for (Map.Entry<Float, TileGrid> scaleEntry : gridsByScale.entrySet()) {
                // Every grid returns its tile bitmaps before the map is emptied.
                scaleEntry.getValue().release();
			}
            gridsByScale.clear();
            final ZalteroUtils.DocumentHandle handle;
            final PDFPage pageToClose;
            // The handles are copied and cleared under the lock, so the load task and later
            // renders see null.
            synchronized (this) {
                handle = document;
                pageToClose = page;
                document = null;
                page = null;
            }
            // Close handles in serial executor
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Acquire all permits to be sure that there is no rendering in progress
                        renderPermits.acquire(10);
                        // The page is closed before its document, and nothing is closed when no
                        // document was opened.
                        if (handle != null && handle.document != null) {
                            if (pageToClose != null) {
                                handle.closePage(pageToClose);
                            }
                            handle.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the given rect to a RectF, scaling relative (0-1) coordinates to the page size.
     * @param pageRect rect to convert
     * @return Android RectF
     */
    private RectF convertToPageRect(Constants.Rect pageRect) {
        RectF result = null;
        // A null or empty rect gives null.
        if (pageRect != null && !pageRect.isEmpty()) {
            result = Constants.convertToAndroidRect(pageRect);
        }
        // Coordinates count as relative when left is at most 1 and right at most 1.1: (0, 0, 1, 1)
        // on a 612 by 792 page becomes (0, 0, 612, 792). Larger values are kept as page units.
        if (result != null && result.left <= 1.0F && result.right <= 1.1F && pageSize != null) {
            result.left *= pageSize.width;
            result.top *= pageSize.height;
            result.right *= pageSize.width;
            result.bottom *= pageSize.height;
        }
        return result;
    }

    /**
     * Gets or creates a TileGrid for the given scale.
     * @param gridScale scale factor
     * @return TileGrid
     */
    public TileGrid getGrid(float gridScale) {
        // Grids are cached per scale value, and listeners are attached only when a grid is
        // created, so each tile gets them once. A new grid takes its size from pageRect, so this
        // needs the page to have loaded.
        TileGrid grid = gridsByScale.get(gridScale);
        if (grid == null) {
            grid = new TileGrid(this, gridScale, pageRect.width() * gridScale, pageRect.height() * gridScale, tileSize);
            gridsByScale.put(gridScale, grid);
            sortedGrids.add(grid);
            for (PageTile tile : grid) {
                tile.addStateListener(loadedTileListener);
                tile.addRenderedListener(visibleTileListener);
            }
        }
        return grid;
    }

    public Constants.Size getPageSize() {
        return pageSize;
    }

    public void searchText(final String query) {
        // An empty query clears earlier results and still notifies listeners, so the highlights
        // disappear.
        if (TextUtils.isEmpty(query)) {
            if (searchResults != null) {
                searchResults.clear();
            }
            notifyChanged();
        }
        else {
            new Task(null) {
                @Override
                public Object doInBackground() {
                    return searchInBackground();
                }

                @Override
                public void postExecute(Object result) {
                    onSearchDone((List<RectF>) result);
                }

                public List<RectF> searchInBackground() {
                    List<RectF> result = null;
                    try {
                        // A failed search gives null, and onSearchDone then keeps the earlier
                        // results but still notifies listeners.
                        result = ZalteroUtils.searchDocumentRects(documentPath, pageIndex, query);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                public void onSearchDone(List<RectF> result) {
                    if (result != null) {
                        searchResults = result;
                    }
                    notifyChanged();
                }
            }.execute();
        }
    }

    public RectF getPageRect() {
        return pageRect;
    }

    public void setViewSize(float viewWidth, float viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        if (this.viewWidth > 0 && viewHeight > 0 && pageRect != null && !pageRect.isEmpty()) {
            // Fits the page width to the view width: a view 1080 wide and a page 540 wide give
            // baseScale 2. Zero sizes or a missing page rect leave the old value.
            baseScale = this.viewWidth / (pageRect.width() * 1.0f);
        }
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Draws the tiles of the grid for the current zoom/scale.
     * @param canvas         canvas to draw on
     * @param opacity        opacity (0..1)
     */
    public void drawCurrentGrid(Canvas canvas, boolean forceQuality, float opacity) {
        if (currentGrid != null) {
            currentGrid.draw(canvas, forceQuality, opacity);
        }
    }

    public void drawHighlights(Canvas canvas, HighlightStyle highlightStyle, float offset) {
        if(searchResults != null && highlightStyle != null) {
            Matrix matrix = new Matrix();
            // Results are in page units; the matrix maps them to view pixels at the current zoom.
            float scale = baseScale * zoom;
            matrix.postScale(scale, scale);
            for (RectF result : searchResults) {
                highlightBounds.set(result);
                matrix.mapRect(highlightBounds);
                paint.setColor(highlightStyle.getNormalColor().intValue());
                paint.setAlpha((int)(highlightStyle.getAlpha() * 255.0F));
                paint.setStyle(Paint.Style.FILL);
                // The style offset and the offset argument both grow the box on every side: a
                // style offset of 2 with an offset of 3 widens it by 5 per side.
                highlightBounds.left -= highlightStyle.getOffset();
                highlightBounds.top -= highlightStyle.getOffset();
                highlightBounds.right += highlightStyle.getOffset();
                highlightBounds.bottom += highlightStyle.getOffset();
                highlightBounds.inset(-offset, -offset);
                // The fill is drawn first, then an outline only when the style has a selected
                // color; colour and style are set again on each pass because the outline changes
                // them.
                canvas.drawRect(highlightBounds, paint);
                // Draw stroke
                if (highlightStyle.getSelectedColor() != null) {
                    paint.setColor(highlightStyle.getSelectedColor().intValue());
                    paint.setAlpha((int) (highlightStyle.getAlpha() * 255.0F));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(highlightStyle.getLineWidth());
                    canvas.drawRect(highlightBounds, paint);
                }
            }
        }
    }

    public void addTileListener(EventCallback<Void> callback) {
        tileListeners.addListener(callback);
    }

    public void removeTileListener(EventCallback<Void> callback) {
        tileListeners.removeListener(callback);
    }

    public void notifyChanged() {
        tileListeners.fire(this, null);
    }

    public void updateLocation() {
        int[] location = new int[2];
        // The view's screen position sets the origin of the visible rect, so tile visibility
        // follows scrolling each time this runs.
        view.getLocationOnScreen(location);
        screenOrigin.x = location[0];
        screenOrigin.y = location[1];
        updateVisibleRange();
    }

    public Constants.Rect getVisibleRect() {
        // The screen origin is negated: a view whose top lies 200 pixels above the screen gives
        // origin y 200, the first visible row of the view. The display size is read once and then
        // reused.
        visibleRect.origin.x = -screenOrigin.x;
        visibleRect.origin.y = -screenOrigin.y;
        if (displaySize == null) {
            displaySize = DeviceUtils.getDisplaySize(view.getContext());
        }
        visibleRect.size.width = displaySize.x;
        visibleRect.size.height = displaySize.y;
        return visibleRect;
    }

    public void requestTiles(float baseScale, final Constants.Rect visibleRect) {
        try {
            if (pageLoaded) {
                // The argument serves as the grid scale; it is separate from the baseScale field.
                TileGrid grid = getGrid(baseScale);
                for (int i = 0; i < grid.tiles.length; i++) {
                    // The grid is taken as rectangular, with the column count read from the first
                    // row.
                    for (int j = 0; j < grid.tiles[0].length; j++) {
                        PageTile tile = grid.tiles[i][j];
                        // Only unloaded tiles inside the given rect start rendering; startRender
                        // skips tiles that already have a render in flight.
                        if (!tile.isLoaded() && tile.isVisibleIn(visibleRect)) {
                            tile.startRender();
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // When memory runs out, every grid gives up its bitmaps and the shared pool is
            // emptied.
            e.printStackTrace();
            for (Map.Entry<Float, TileGrid> scaleEntry : gridsByScale.entrySet()) {
                scaleEntry.getValue().release();
            }
            clearBitmapPool();
        }
    }

    @SuppressLint("NewApi")
    public void loadCurrentGrid(float baseScale) {
        try {
            if (pageLoaded) {
                // The grid is chosen on the first load and kept until setZoom changes the scale.
                if (currentGrid == null) {
                    currentGrid = getGrid(baseScale);
                }
                if (currentGrid != null) {
                    currentGrid.loadTiles();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            for (Map.Entry<Float, TileGrid> scaleEntry : gridsByScale.entrySet()) {
                scaleEntry.getValue().release();
            }
            clearBitmapPool();
        }
    }

    public void setZoom(float zoom, float gridScale) {
        this.zoom = zoom;
        // A new scale releases the old grid's bitmaps and picks the grid already cached for that
        // scale, which is null until loadCurrentGrid or requestTiles creates one.
        if (this.gridScale != gridScale || currentGrid == null) {
            this.gridScale = gridScale;
            if (currentGrid != null) {
                currentGrid.release();
            }
            currentGrid = gridsByScale.get(gridScale);
        }
    }

    public static void clearBitmapPool() {
        BitmapPool.getInstance().clear();
    }

    public void releaseTiles() {
        // The grids are kept but their bitmaps are freed, and the shared pool is emptied for every
        // layer.
        for (Map.Entry<Float, TileGrid> scaleEntry : gridsByScale.entrySet()) {
            scaleEntry.getValue().release();
        }
        clearBitmapPool();
    }

    public static void releaseBitmapPool() {
        BitmapPool.getInstance().clear();
    }
}
