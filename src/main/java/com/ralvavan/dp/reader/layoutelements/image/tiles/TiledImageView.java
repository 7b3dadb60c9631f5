package com.ralvavan.dp.reader.layoutelements.image.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.ralvavan.utils.widgets.PanZoomImageView;

import java.io.IOException;

/**
 * Pan and zoom view for an image too large to decode whole: the image is read tile by tile (square
 * tiles of the tile size, in image pixels) at the sample size that keeps the result within four
 * tiles a side, and the tiles are drawn into one bitmap.
 */
public class TiledImageView extends PanZoomImageView {

    private static final String TAG = "TiledImageView";

    private final String imagePath;
    private int tileSize = 512;
    private String imgFormat;
    private int imageWidth;
    private int imageHeight;

    public TiledImageView(Context context, String imagePath) {
        super(context);
        this.imagePath = imagePath;
    }

    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
    }

    /**
     * The format of the image file (jpg, png).
     */
    public void setImgFormat(String imgFormat) {
        this.imgFormat = imgFormat;
    }

    public String getImgFormat() {
        return imgFormat;
    }

    /**
     * The real size of the image, in pixels.
     */
    public void setImageSize(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
    }

    /**
     * Reads the image at the path tile by tile and shows it.
     */
    public void setPreviewPath(String previewPath) {
        String path = previewPath != null ? previewPath : imagePath;
        if (tileSize <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            setImageBitmap(BitmapFactory.decodeFile(path));
            return;
        }
        // A power of two, so each tile's pixels decode to whole pixels: 6000 px with 512 px tiles
        // gives 4 (1500 px, within 4 * 512 = 2048).
        int sample = 1;
        while (Math.max(imageWidth, imageHeight) / sample > tileSize * 4) {
            sample *= 2;
        }
        BitmapRegionDecoder decoder = null;
        try {
            decoder = BitmapRegionDecoder.newInstance(path, false);
            Bitmap result = Bitmap.createBitmap(imageWidth / sample, imageHeight / sample, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Rect tile = new Rect();
            for (int y = 0; y < imageHeight; y += tileSize) {
                for (int x = 0; x < imageWidth; x += tileSize) {
                    tile.set(x, y, Math.min(x + tileSize, imageWidth), Math.min(y + tileSize, imageHeight));
                    Bitmap part = decoder.decodeRegion(tile, options);
                    if (part != null) {
                        canvas.drawBitmap(part, x / sample, y / sample, null);
                        part.recycle();
                    }
                }
            }
            setImageBitmap(result);
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + path, e);
        } finally {
            if (decoder != null) {
                decoder.recycle();
            }
        }
    }
}
