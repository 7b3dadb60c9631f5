package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ralvavan.easing.Easing;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Animates several float values together, from start values to end values over a duration, on
 * the main thread. Each frame gives the current values to the listeners; an easing curve shapes
 * the progress. Can loop, go back and forth (reversed), pause and seek.
 */
public class AnimationMultiple {

    /** Delay between two frames, in ms (about 60 frames a second). */
    private static final long FRAME_DELAY = 16;

    /**
     * Told of each frame of the animation.
     */
    public interface OnAnimationMultipleChangedListener {
        /**
         * @param source the animation
         * @param values the current values, in the order of the start values
         */
        void onAnimationMultipleChanged(Object source, float[] values);
    }

    /**
     * Told of each frame, and of the start, end and stop of the animation.
     */
    public interface AnimationMultipleListener extends OnAnimationMultipleChangedListener {
        void onAnimationMultipleStarted(Object source);

        /** The animation reached its end values. */
        void onAnimationMultipleEnded(Object source);

        /** The animation was stopped before its end. */
        void onAnimationMultipleStopped(Object source);
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final CopyOnWriteArrayList<OnAnimationMultipleChangedListener> listeners = new CopyOnWriteArrayList<OnAnimationMultipleChangedListener>();

    private float[] fromValues;
    private float[] toValues;
    private int duration;

    private Easing easing = Easing.LINEAR;
    private boolean loop;
    private boolean reversed;

    private boolean running;
    /** Time of the animation at the moment of the last start or seek, in ms. */
    private int seek;
    /** Uptime at which the animation time was seek. */
    private long startTime;
    /** True while a reversed animation plays backward. */
    private boolean backward;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            onFrame();
        }
    };

    public AnimationMultiple() {
    }

    /**
     * An animation of one value, started later by startAnimation().
     */
    public AnimationMultiple(float from, float to, int duration) {
        setValues(new float[]{from}, new float[]{to}, duration);
    }

    private void setValues(float[] from, float[] to, int duration) {
        this.fromValues = from.clone();
        this.toValues = to.clone();
        this.duration = Math.max(0, duration);
        this.seek = 0;
        this.backward = false;
    }

    public void addAnimationMultipleListener(OnAnimationMultipleChangedListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void setAnimationEasing(Easing easing) {
        this.easing = easing;
    }

    /**
     * @param loop true to start again from the beginning each time the end is reached
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * @param reversed true for a looping animation to go back to its start values after reaching
     *                 its end values, instead of jumping back
     */
    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public float[] getFromValues() {
        return fromValues;
    }

    public float[] getToValues() {
        return toValues;
    }

    public boolean isAnimationRunning() {
        return running;
    }

    /**
     * @return the time reached in the animation, in ms
     */
    public int getSeek() {
        if (!running) {
            return seek;
        }
        return (int) Math.min(duration, seek + SystemClock.uptimeMillis() - startTime);
    }

    /**
     * Animates one value.
     */
    public void startAnimation(float from, float to, int duration) {
        startAnimation(new float[]{from}, new float[]{to}, null, duration);
    }

    /**
     * Animates two values (x and y).
     */
    public void startAnimation(float fromX, float toX, float fromY, float toY, int duration) {
        startAnimation(new float[]{fromX, fromY}, new float[]{toX, toY}, null, duration);
    }

    /**
     * Animates the values from the first array to the second.
     *
     * @param delta if not null, receives the differences between the end and start values
     */
    public void startAnimation(float[] from, float[] to, float[] delta, int duration) {
        stopRunning();
        setValues(from, to, duration);
        if (delta != null) {
            for (int i = 0; i < Math.min(delta.length, from.length); i++) {
                delta[i] = to[i] - from[i];
            }
        }
        startAnimation();
    }

    /**
     * Starts (or resumes after a pause) the animation with its current values, from the time it
     * had reached.
     */
    public void startAnimation() {
        if (fromValues == null || running) {
            return;
        }
        if (seek >= duration && !loop) {
            seek = 0;
            backward = false;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        for (OnAnimationMultipleChangedListener listener : listeners) {
            if (listener instanceof AnimationMultipleListener) {
                ((AnimationMultipleListener) listener).onAnimationMultipleStarted(this);
            }
        }
        onFrame();
    }

    /**
     * Stops at the current values without telling the listeners; startAnimation() goes on from
     * there.
     */
    public void pauseAnimation() {
        if (running) {
            seek = getSeek();
            stopRunning();
        }
    }

    /**
     * Stops the animation where it is and tells the listeners it was stopped.
     */
    public void stopAnimation() {
        if (running) {
            seek = getSeek();
            stopRunning();
            for (OnAnimationMultipleChangedListener listener : listeners) {
                if (listener instanceof AnimationMultipleListener) {
                    ((AnimationMultipleListener) listener).onAnimationMultipleStopped(this);
                }
            }
        }
    }

    /**
     * Moves the animation to the given time (ms) and gives the values of that time.
     */
    public void seekTo(int time) {
        if (fromValues == null) {
            return;
        }
        seek = Math.max(0, Math.min(duration, time));
        startTime = SystemClock.uptimeMillis();
        applyTime(seek);
    }

    public void seekToStart() {
        backward = false;
        seekTo(0);
    }

    private void stopRunning() {
        running = false;
        handler.removeCallbacks(frame);
    }

    private void onFrame() {
        if (!running) {
            return;
        }
        int time = getSeek();
        applyTime(time);
        if (time >= duration) {
            if (loop) {
                if (reversed) {
                    backward = !backward;
                }
                seek = 0;
                startTime = SystemClock.uptimeMillis();
                handler.postDelayed(frame, FRAME_DELAY);
            } else {
                seek = duration;
                stopRunning();
                for (OnAnimationMultipleChangedListener listener : listeners) {
                    if (listener instanceof AnimationMultipleListener) {
                        ((AnimationMultipleListener) listener).onAnimationMultipleEnded(this);
                    }
                }
            }
        } else {
            handler.postDelayed(frame, FRAME_DELAY);
        }
    }

    /**
     * Computes the values at the given time and gives them to the listeners.
     */
    private void applyTime(int time) {
        float t = duration == 0 ? 1f : Math.min(1f, time / (float) duration);
        if (backward) {
            t = 1f - t;
        }
        float progress = easing.ease(t);
        float[] values = new float[fromValues.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = fromValues[i] + (toValues[i] - fromValues[i]) * progress;
        }
        for (OnAnimationMultipleChangedListener listener : listeners) {
            listener.onAnimationMultipleChanged(this, values);
        }
    }
}
