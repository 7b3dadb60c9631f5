/*
 * Abstract base for views that draw a PDF page as tiles. Subclasses must implement the data
 * source, refresh, visible area, zoom and offset, scrolling, recycling and load-listener methods.
 * Optional hooks such as transform, clip, background bitmap and tile clearing do nothing here.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

public abstract class BaseTileView extends View {
  public BaseTileView(Context context) {
    super(context);
  }

  public abstract void onDestroyTiles();

  /**
   * Reports zero bytes unless a subclass overrides it, so any sum of memory usage over several
   * views counts nothing for subclasses that keep this default.
   */
  public long getMemoryUsage() {
    return 0;
  }

  public void clearTiles() {}

  public void releaseTiles() {}

  public void setOnlyWhenScaled(boolean enabled) {}

  public void setBackgroundBitmap(Bitmap background) {}

  public void setTransform(double a, double b, double c, double d, double e, double f) {}

  public void setLocalPath(String localPath) {}

  public void setClipRect(Constants.Rect clipRect) {}

  public void invalidateTiles() {}

  public abstract void setDataSource(LEPDFDescription pdfDescription);

  public abstract void refresh();

  public abstract void setVisibleRect(Rect visibleRect);

  public abstract void setTileBackroundColor(int background);

  public abstract void setMaxTilingZoom(float maxTilingZoom);

  public abstract void setRenderingEnabled(boolean enabled);

  public abstract void setVisibleFlag(boolean flag);

  public abstract void recycle();

  public abstract void setZoomAndRect(float zoom, Constants.Rect rect);

  public abstract void setOffset(float x, float y);

  public abstract void scrollBy(float dx, float dy);

  public abstract void setOnTilesLoadedListener(PDFTileView.TileViewLoadListener listener);
}
