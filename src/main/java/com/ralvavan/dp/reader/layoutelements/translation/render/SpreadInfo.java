package com.ralvavan.dp.reader.layoutelements.translation.render;

/**
 * A spread to render as a translation overlay: its index in the document and its size in pixels.
 */
public class SpreadInfo {
    private final int index;
    private final int width;
    private final int height;

    public SpreadInfo(int index, int width, int height) {
        this.index = index;
        this.width = width;
        this.height = height;
    }

    public int getIndex() {
        return index;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
