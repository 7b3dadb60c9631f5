/*
 * Draws one dot per page in a row centred in the view, with the dot at activeDot in white and the
 * others in translucent white. The radius and spacing are 3 and 10 display-independent pixels,
 * scaled by the screen density. setDotCount triggers a new measure because the width depends on
 * the count.
 */
package com.ralvavan.utils.widgets.pagedview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A row of dots, one per page, the dot of the current page brighter than the others.
 */
public class PageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float radius;
    private final float spacing;

    private int dotCount;
    private int activeDot;

    public PageIndicator(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 10 * density;
    }

    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
        requestLayout();
        invalidate();
    }

    public void setActiveDot(int activeDot) {
        this.activeDot = activeDot;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 5 dots at density 2, spacing is 20, so the width is 100 plus padding, and the
        // height is 2*6 + 10 = 22 plus padding.
        int width = (int) Math.ceil(dotCount * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius + spacing / 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float totalWidth = dotCount * spacing;
        // The first dot's centre sits half a spacing into the centred row: in a view 140 wide with
        // 5 dots at spacing 20, x = (140 - 100)/2 + 10 = 30, then 50, 70, 90 and 110.
        float x = (getWidth() - totalWidth) / 2 + spacing / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < dotCount; i++) {
            // An activeDot outside 0 to dotCount - 1 leaves every dot dim.
            paint.setColor(i == activeDot ? Color.WHITE : Color.argb(110, 255, 255, 255));
            canvas.drawCircle(x + i * spacing, y, radius, paint);
        }
    }
}
