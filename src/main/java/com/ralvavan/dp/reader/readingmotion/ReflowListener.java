package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

/**
 * Callback to be notified when a reflow should be done
 */
public interface ReflowListener
{

    /**
     * Called when a reflow should occur
     *
     * @param container container to reflow
     * @param currentReadingMotion current motion
     * @param point point on which reflow should be done
     * @param gestureType gesture that caused the reflow trigger
     */
    void onReflow(LayoutContainer container,
                  ReadingMotion currentReadingMotion, Constants.Point2 point,
                  ITouchEventWell.GestureType gestureType);

}
