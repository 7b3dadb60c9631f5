package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingZone;

/**
 * Callback to catch changes of state on zones
 */
public interface MotionStepListener
{

    /**
     * Called on each step done by a navigator on a motion zone
     *
     * @param zone the motion zone currently being navigating on
     * @param rect the rect of this step
     * @param progress step progress
     */
    void onMotionStep(ReadingZone zone, Constants.Rect rect, double progress);

}
