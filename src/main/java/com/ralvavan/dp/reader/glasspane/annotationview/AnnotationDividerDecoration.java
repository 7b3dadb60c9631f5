/*
 * Draws the divider drawable as a horizontal strip under each child the RecyclerView currently
 * holds, after the children themselves are drawn. Each strip spans the parent's width inside its
 * left and right padding, and the drawable comes either from a bundled resource or from the
 * caller.
 */
package com.ralvavan.dp.reader.glasspane.annotationview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import es.rba.historianationalgeographic.android.R;

public class AnnotationDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    /**
     * Default divider will be used
     */
    public AnnotationDividerDecoration(Context context) {
        divider = context.getResources().getDrawable(R.drawable.line_divider);
    }

    /**
     * Custom divider will be used
     */
    public AnnotationDividerDecoration(Context context, Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The horizontal extent is the same for every row, so it is computed once before the loop.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The strip starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height; e.g. a row ending at 200 with a 10 px bottom margin puts the
            // strip's top at 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
