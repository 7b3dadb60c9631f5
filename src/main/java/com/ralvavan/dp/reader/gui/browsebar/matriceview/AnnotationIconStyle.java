package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * The icons that mark the bookmarks and notes of a page in the page grid, and the side of the
 * cell they go on: left for the left page of a spread, right for the right one, both for a single
 * page.
 */
public class AnnotationIconStyle {

    private final Drawable bookmarkIcon;
    private final Drawable noteIcon;
    private final boolean left;
    private final boolean right;

    public AnnotationIconStyle(Context context, int bookmarkIconId, int noteIconId, boolean left, boolean right) {
        this.bookmarkIcon = ContextCompat.getDrawable(context, bookmarkIconId);
        this.noteIcon = ContextCompat.getDrawable(context, noteIconId);
        this.left = left;
        this.right = right;
    }
}
