package com.ralvavan.dp.reader.layoutelements.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PDFTileView;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfTileFactory;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

/**
 * Base of the page elements that show a PDF page: a tile view made by the factory fills the
 * element. The element life cycle is turned into the steps below: on load the listeners are
 * registered and the page is bound, on show and hide the visibility changes, on pause and stop the
 * pending work is cancelled, and on unload the page is unbound and its resources released.
 */
public abstract class BaseLayoutElementView<T extends LEPDFDescription> extends LayoutElement<T> {

    protected final PDFTileView tileView;

    /**
     * The page's cover image (its background or thumbnail), under the tiles.
     */
    protected final ImageView backgroundImageView;

    /**
     * The page's preview, once loaded or rendered.
     */
    protected Bitmap previewBitmap;

    /**
     * Whether the tiles render as soon as the page is bound.
     */
    protected boolean defaultEnabled = true;

    public BaseLayoutElementView(Context context, PdfTileFactory factory) {
        super(context);
        tileView = factory.create();
        addView(tileView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        backgroundImageView = new ImageView(context);
        backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(backgroundImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Applies the description to the views: the tiles take its background colour.
     */
    public void updateContent() {
        if (description != null) {
            tileView.setTileBackroundColor(description.getColor());
        }
    }

    /** Registers the listeners the element needs while loaded. */
    public synchronized void registerListeners() {
    }

    /** Binds the page: the tile view starts on the description's page. */
    public void onBind() {
        tileView.setRenderingEnabled(defaultEnabled);
    }

    /** Unbinds the page: the tiles are dropped. */
    public void onUnbind() {
        tileView.clearTiles();
    }

    /** Cancels the work started for the page. */
    public void cancelPendingTasks() {
    }

    /** Releases the page and its tiles. */
    public void releaseResources() {
        tileView.recycle();
    }

    /** The bounds of the element on screen changed. */
    public void onBoundsChanged(Constants.Rect layoutElementBounds, Constants.Rect effectiveBounds) {
        tileView.refresh();
    }

    /** The element was shown or hidden. */
    public void onVisibilityChanged(boolean visible) {
        tileView.setVisibleFlag(visible);
    }

    @Override
    public void setVisibleBounds(Constants.Rect visibleBounds, Constants.Rect clippedBounds) {
        super.setVisibleBounds(visibleBounds, clippedBounds);
        onBoundsChanged(visibleBounds, clippedBounds);
    }

    @Override
    public void onLoad() {
        registerListeners();
        onBind();
    }

    @Override
    public void onStartShow() {
        onVisibilityChanged(true);
    }

    @Override
    public void onStartHide() {
        onVisibilityChanged(false);
    }

    @Override
    public void onPause() {
        cancelPendingTasks();
    }

    @Override
    public void onStop() {
        cancelPendingTasks();
    }

    @Override
    public void onUnload() {
        onUnbind();
        releaseResources();
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        // A PDF page takes no touch of its own.
        return null;
    }
}
