package com.ralvavan.dp.reader.layoutelements.draw;

/**
 * A colour of the drawing palette and whether it is the one selected.
 */
public class ColorItem {
    private final int color;
    private boolean selected;

    public ColorItem(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
