package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The tiles of a PDF page at one scale: the page, drawn at that scale, cut into square tiles of
 * tileSize pixels (the last row and column may be smaller). Each tile renders its part of the page
 * into its own bitmap.
 */
public class TileGrid implements Iterable<PageTile> {
    final PageTileLayer layer;
    final float scale;
    /**
     * Rows of tiles, top to bottom; each row holds the columns, left to right.
     */
    final PageTile[][] tiles;

    /**
     * @param layer    the page layer the grid belongs to
     * @param scale    the scale of the page in this grid
     * @param width    the page width at that scale, in pixels
     * @param height   the page height at that scale, in pixels
     * @param tileSize the side of a tile, in pixels
     */
    public TileGrid(PageTileLayer layer, float scale, float width, float height, int tileSize) {
        this.layer = layer;
        this.scale = scale;
        int rows = Math.max(1, (int) Math.ceil(height / tileSize));
        int columns = Math.max(1, (int) Math.ceil(width / tileSize));
        tiles = new PageTile[rows][columns];
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                PageTile tile = new PageTile();
                tile.grid = this;
                tile.row = row;
                tile.column = column;
                tile.scale = scale;
                tile.sizePx = tileSize;
                tile.bounds = new RectF(column * tileSize, row * tileSize,
                        Math.min((column + 1) * tileSize, width), Math.min((row + 1) * tileSize, height));
                tiles[row][column] = tile;
            }
        }
    }

    /**
     * Starts rendering the visible tiles that are not loaded yet.
     */
    public void loadTiles() {
        for (PageTile tile : this) {
            if (!tile.isLoaded() && tile.isVisible()) {
                tile.startRender();
            }
        }
    }

    /**
     * Draws the loaded tiles.
     */
    public void draw(Canvas canvas, boolean hq, float opacity) {
        for (PageTile tile : this) {
            tile.draw(canvas, hq, opacity);
        }
    }

    /**
     * Cancels the renders and gives the tile bitmaps back to the pool; the tiles stay and render
     * again when asked.
     */
    public void release() {
        for (PageTile tile : this) {
            tile.reset();
        }
    }

    @Override
    public Iterator<PageTile> iterator() {
        return new Iterator<PageTile>() {
            private int index = 0;

            @Override
            public boolean hasNext() {
                return index < tiles.length * tiles[0].length;
            }

            @Override
            public PageTile next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                int columns = tiles[0].length;
                PageTile tile = tiles[index / columns][index % columns];
                index++;
                return tile;
            }
        };
    }
}
