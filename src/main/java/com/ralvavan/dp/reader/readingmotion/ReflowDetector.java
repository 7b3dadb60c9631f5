package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

/**
 * Utility class to observe when a reflow should occur<br/>
 * Each time a reflow is detected while enabled, the attached listener will be notified
 */
public class ReflowDetector
{

    /**
     * False by default, so detectReflow dispatches nothing until setEnabled(true) is called.
     */
    private boolean enabled;
    /**
     * Only one listener is kept. Setting another replaces it, and with none attached every
     * dispatch is dropped.
     */
    private ReflowListener listener;

    public void setListener(ReflowListener listener)
    {
        this.listener = listener;
    }

    /**
     * Notifies the listener whatever the enabled flag says. detectReflow is the entry point gated
     * by that flag.
     */
    public void dispatchReflow(LayoutContainer container,
            ReadingMotion currentMotion, Constants.Point2 point,
            ITouchEventWell.GestureType gestureEvent)
    {
        if (listener != null)
        {
            listener.onReflow(container, currentMotion, point, gestureEvent);
        }
    }

    /**
     * Dispatch a reflow if this detector is enabled
     */
    public void detectReflow(LayoutContainer container,
            ReadingMotion currentMotion, Constants.Point2 point,
            ITouchEventWell.GestureType gestureEvent)
    {
        if (enabled)
        {
            dispatchReflow(container, currentMotion, point, gestureEvent);
        }
    }

    /**
     * Clear reflow detector for future use
     */
    public void clearListener() {
        // remove currently attached listener
        this.listener = null;
    }

	/**
	 * Only gates detectReflow. The attached listener is kept either way.
	 */
	public void setEnabled(boolean enabled) { 
		this.enabled = enabled;
	}
}
