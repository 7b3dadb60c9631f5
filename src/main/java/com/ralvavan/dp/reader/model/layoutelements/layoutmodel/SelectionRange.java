package com.ralvavan.dp.reader.model.layoutelements.layoutmodel;

/**
 * Saved state of a gallery element: the cursor position and the items selected in the "before"
 * and "after" galleries (-1 when none).
 */
public class SelectionRange extends LayoutModel {
    private static final long serialVersionUID = 1L;

    private int cursor;
    private int before = -1;
    private int after = -1;

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public int getBefore() {
        return before;
    }

    public void setBefore(int before) {
        this.before = before;
    }

    public int getAfter() {
        return after;
    }

    public void setAfter(int after) {
        this.after = after;
    }
}
