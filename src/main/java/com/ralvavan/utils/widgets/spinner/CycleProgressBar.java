package com.ralvavan.utils.widgets.spinner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A round progress indicator: an arc that spins while the progress is unknown (indeterminate),
 * and an arc filled from the top in proportion to the progress (0 to 100) otherwise.
 */
public class CycleProgressBar extends View {

    private static final int SWEEP_INDETERMINATE = 90;
    private static final int SPIN_STEP = 12;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private boolean indeterminate = true;
    private int progress;
    private int spinAngle;

    public CycleProgressBar(Context context) {
        super(context);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(64, 255, 255, 255));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.WHITE);
    }

    /**
     * @param enabled true to spin without a progress value
     */
    public void setIndeterminateEnabled(boolean enabled) {
        indeterminate = enabled;
        invalidate();
    }

    /**
     * Leaves the indeterminate state for good, showing the progress value.
     */
    public void removeIndeterminateState() {
        setIndeterminateEnabled(false);
    }

    /**
     * @param progress from 0 to 100
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = arcPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, trackPaint);
        if (indeterminate) {
            canvas.drawArc(bounds, spinAngle - 90, SWEEP_INDETERMINATE, false, arcPaint);
            spinAngle = (spinAngle + SPIN_STEP) % 360;
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(bounds, -90, 360f * progress / 100f, false, arcPaint);
        }
    }
}
