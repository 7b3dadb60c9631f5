package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;

/**
 * CacheSimpleDraweeView with option to set a custom transformation matrix on the image.
 */
@Deprecated
public class TransformDraweeView extends CacheSimpleDraweeView {

    /**
     * When true, onDraw applies the transform matrix. Only setCustomTransform sets it, and nothing
     * here sets it back to false.
     */
    protected boolean customTransformSet;
    protected Matrix transform = new Matrix();

    protected ScalingUtils.ScaleType scaleType;
    private static final ScalingUtils.ScaleType DEFAULT_SCALE_TYPE = ScalingUtils.ScaleType.FIT_CENTER;
    private OnScaleTypeUpdateListener scaleTypeUpdateListener;

    public interface OnScaleTypeUpdateListener {
    }

    /**
     * Gets the current Fresco scale type.
     *
     * @return the current scale type
     */
    public ScalingUtils.ScaleType getFrescoScaleType() {
        return scaleType;
    }

    /**
     * Sets the scale type to use when drawing the image.
     *
     * @param scaleType
     *            the scale type to use
     */
    public void setFrescoScaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    protected TransformDraweeView() {
        super(null);
    }

    /**
     * Determine if a custom transformation matrix is being used for the image.
     *
     * @return true if the image is using a custom transformation matrix
     */
    public boolean isCustomTransform() {
        return customTransformSet;
    }

    /**
     * Use a custom transformation for the image
     *
     * @param t the transformation matrix to apply
     */
    public void setCustomTransform(@NonNull Matrix t) {
        // Copies the caller's matrix, so later edits to t do not change drawing. invalidate then
        // schedules a redraw with the new matrix.
        customTransformSet = true;
        transform.set(t);
        invalidate();
    }

    public void setOnScaleTypeUpdateListener(OnScaleTypeUpdateListener listener) {
        scaleTypeUpdateListener = listener;
    }

    private ControllerListener controllerListener;

    /**
     * The controller goes to super first. controllerListener is only attached to controllers of
     * that one type; other controllers get no listener.
     */
    @Override
    public void setController(@Nullable DraweeController draweeController) {
        super.setController(draweeController);
        if (draweeController != null) {
            if (draweeController instanceof AbstractDraweeController) {
                ((AbstractDraweeController) draweeController)
                    .addControllerListener(controllerListener);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a custom transform, drawing is exactly the parent's.
        if (!isCustomTransform()) {
            super.onDraw(canvas);
        } else {
            // Transform canvas
            int c = canvas.save();

            // concat multiplies onto the current canvas matrix, so the transform works in the
            // view's local coordinates. restoreToCount below undoes it, so the parent's canvas is
            // returned unchanged.
            canvas.concat(transform);

            // Draw using standard means
            super.onDraw(canvas);
            canvas.restoreToCount(c);
        }
    }

}
