/*
 * Checks AnimationMultiple with linear easing; the listener records start, end and stop events and
 * keeps the last array of values, and idleFor advances the main looper's clock to drive the
 * frames.
 */
package com.ralvavan.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Looper;

import com.ralvavan.easing.Easing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnimationMultipleTest {

    @Test
    public void valuesGoFromStartToEndAndTheEndIsTold() {
        final List<String> events = new ArrayList<String>();
        final float[][] last = new float[1][];
        AnimationMultiple animation = new AnimationMultiple();
        animation.setAnimationEasing(Easing.LINEAR);
        animation.addAnimationMultipleListener(new AnimationMultiple.AnimationMultipleListener() {
            @Override
            public void onAnimationMultipleStarted(Object source) {
                events.add("started");
            }

            @Override
            public void onAnimationMultipleEnded(Object source) {
                events.add("ended");
            }

            @Override
            public void onAnimationMultipleStopped(Object source) {
                events.add("stopped");
            }

            @Override
            public void onAnimationMultipleChanged(Object source, float[] values) {
                last[0] = values;
            }
        });
        // Two values animate together over 300 ms, the first from 0 to 100 and the second from 10
        // to 20; the next check shows the listener already holds the start values before any frame
        // has run.
        animation.startAnimation(0f, 100f, 10f, 20f, 300);
        assertArrayEquals(new float[]{0f, 10f}, last[0], 0.01f);

        // 400 ms is past the 300 ms duration, so the values reach their ends, only "started" and
        // "ended" are reported, and the seek equals the full duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertArrayEquals(new float[]{100f, 20f}, last[0], 0.01f);
        assertEquals("[started, ended]", events.toString());
        assertFalse(animation.isAnimationRunning());
        assertEquals(300, animation.getSeek());
    }
}
