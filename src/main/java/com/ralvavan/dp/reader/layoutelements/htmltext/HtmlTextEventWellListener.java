package com.ralvavan.dp.reader.layoutelements.htmltext;

import com.ralvavan.dp.reader.engine.ITouchEventWell.Direction;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point2;

/**
 * Event well listener of the html text element; it handles no gesture.
 * 
 * 
 */
public class HtmlTextEventWellListener extends LayoutElementEventWellListener<HtmlTextElement>
{
    /**
     * Constructor
     * 
     * @param layoutElement
     */
    public HtmlTextEventWellListener(HtmlTextElement layoutElement)
    {
        super(layoutElement);
    }

    /**
     * Listen touch event, but does not filter them
     */
    @Override
    public boolean onGestureAt(GestureType gestureType, Direction direction, Point2 point)
    {
        // Always false, so touch events pass through this element unfiltered.
        return false;
    }
    

    @Override
    public boolean onGestureEnd(GestureType gestureType, Direction direction)
    {
        return false;
    }
    
    @Override
    public boolean onGestureCancel(GestureType gestureType, Direction direction)
    {
        // Claims no gesture, so a parent looking for a scroll or fling target skips this element.
        return false;
    }
}
