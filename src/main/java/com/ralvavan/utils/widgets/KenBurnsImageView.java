package com.ralvavan.utils.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.Random;

/**
 * An image view with a Ken Burns effect: the part of the image shown (the frame, in image pixels)
 * moves and zooms from a start frame to an end frame over a duration, after a delay. The frame
 * fills the view (FIT_MODE_FILL, cropping) or fits in it (FIT_MODE_FIT).
 */
public class KenBurnsImageView extends ImageView {

    public static final int FIT_MODE_FILL = 0;
    public static final int FIT_MODE_FIT = 1;

    private final Matrix matrix = new Matrix();

    private RectF startFrame;
    private RectF endFrame;
    private RectF currentFrame;
    /** A frame relative to the image (0 to 1), applied once the image size is known. */
    private RectF relativeContentRect;

    private int fitMode = FIT_MODE_FILL;
    private long delay;
    private long duration = 5000;
    private boolean autoStart = true;
    private String curve;

    private ValueAnimator animator;

    private final Runnable starter = new Runnable() {
        @Override
        public void run() {
            startAnimation();
        }
    };

    public KenBurnsImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public KenBurnsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setFitMode(int fitMode) {
        this.fitMode = fitMode;
        applyFrame();
    }

    /**
     * @param curve the easing: "linear", "easeIn", "easeOut" or (by default) ease in and out
     */
    public void setCurve(String curve) {
        this.curve = curve;
    }

    /**
     * @param delay in seconds, before the animation moves
     */
    public void setDelay(float delay) {
        this.delay = (long) (delay * 1000);
    }

    /**
     * @param duration in seconds
     */
    public void setDuration(float duration) {
        if (duration > 0) {
            this.duration = (long) (duration * 1000);
        }
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    private float imageWidth() {
        Drawable drawable = getDrawable();
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    private float imageHeight() {
        Drawable drawable = getDrawable();
        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }

    private RectF toAbsolute(RectF relative) {
        return new RectF(relative.left * imageWidth(), relative.top * imageHeight(), relative.right * imageWidth(), relative.bottom * imageHeight());
    }

    /**
     * Shows the given part of the image, in coordinates relative to the image (0 to 1).
     */
    public void setRelativeContentRect(RectF rect) {
        relativeContentRect = rect == null ? null : new RectF(rect);
        if (rect != null && imageWidth() > 0) {
            setCurrentFrame(toAbsolute(rect));
        }
    }

    /**
     * Animates between two frames given in image pixels.
     */
    public void initWithStartEndFrames(RectF start, RectF end) {
        startFrame = new RectF(start);
        endFrame = new RectF(end);
        setCurrentFrame(startFrame);
    }

    /**
     * Animates between two frames given relative to the image (0 to 1).
     *
     * @param applyNow true to show the start frame at once
     */
    public void initWithStartEndRelativeFrames(RectF start, RectF end, boolean applyNow) {
        startFrame = toAbsolute(start);
        endFrame = toAbsolute(end);
        if (applyNow) {
            setCurrentFrame(startFrame);
        }
    }

    /**
     * Animates between two frames picked at random, zoomed in by up to the amplitude (0.2 gives
     * frames of 80% to 100% of the image).
     */
    public void initWithAmplitude(float amplitude) {
        Random random = new Random();
        startFrame = randomFrame(random, amplitude);
        endFrame = randomFrame(random, amplitude);
        setCurrentFrame(startFrame);
    }

    private RectF randomFrame(Random random, float amplitude) {
        float scale = 1f - Math.min(0.9f, Math.abs(amplitude)) * random.nextFloat();
        float width = imageWidth() * scale;
        float height = imageHeight() * scale;
        float left = (imageWidth() - width) * random.nextFloat();
        float top = (imageHeight() - height) * random.nextFloat();
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * @return true when the image and the frames are set
     */
    public boolean isKenBurnsReady() {
        return getDrawable() != null && startFrame != null && endFrame != null;
    }

    /**
     * Starts the animation after the delay.
     */
    public void startDelayedAnimation() {
        removeCallbacks(starter);
        if (delay > 0) {
            postDelayed(starter, delay);
        } else {
            startAnimation();
        }
    }

    private void startAnimation() {
        if (!isKenBurnsReady() || isAnimationRunning()) {
            return;
        }
        final RectF from = new RectF(currentFrame != null ? currentFrame : startFrame);
        final RectF to = new RectF(endFrame);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(
                "linear".equalsIgnoreCase(curve) ? new LinearInterpolator()
                        : "easeIn".equalsIgnoreCase(curve) ? new AccelerateInterpolator()
                        : "easeOut".equalsIgnoreCase(curve) ? new DecelerateInterpolator()
                        : new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                setCurrentFrame(new RectF(
                        from.left + (to.left - from.left) * t,
                        from.top + (to.top - from.top) * t,
                        from.right + (to.right - from.right) * t,
                        from.bottom + (to.bottom - from.bottom) * t));
            }
        });
        animator.start();
    }

    public boolean isAnimationRunning() {
        return animator != null && animator.isRunning();
    }

    /**
     * Stops the animation where it is; the current frame stays shown.
     */
    public void stopAnimationWithCurrent() {
        removeCallbacks(starter);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Stops the animation and goes back to the start frame.
     */
    public void reinit() {
        stopAnimationWithCurrent();
        if (startFrame != null) {
            setCurrentFrame(startFrame);
        }
    }

    /**
     * @return the part of the image shown, in image pixels
     */
    public RectF getCurrentFrame() {
        return currentFrame != null ? currentFrame : new RectF(0, 0, imageWidth(), imageHeight());
    }

    public void setCurrentFrame(RectF frame) {
        currentFrame = frame == null ? null : new RectF(frame);
        applyFrame();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (relativeContentRect != null && imageWidth() > 0 && currentFrame == null) {
            currentFrame = toAbsolute(relativeContentRect);
        }
        applyFrame();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyFrame();
    }

    private void applyFrame() {
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF frame = getCurrentFrame();
        if (frame.width() <= 0 || frame.height() <= 0) {
            return;
        }
        float scaleX = getWidth() / frame.width();
        float scaleY = getHeight() / frame.height();
        float scale = fitMode == FIT_MODE_FIT ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
        matrix.reset();
        matrix.postTranslate(-frame.centerX(), -frame.centerY());
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(matrix);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimationWithCurrent();
        super.onDetachedFromWindow();
    }
}
