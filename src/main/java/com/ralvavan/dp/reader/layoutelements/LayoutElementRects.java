/*
 * Converts a layout element's frame into on-screen rectangles. getScaledRect multiplies the
 * absolute frame by the page size and a scale factor. getFittedRect does the same and then shrinks
 * the result uniformly to fit the given screen size, falling back to the element's bounds when no
 * frame or page size is available.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.graphics.Point;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LayoutElementRects
{

	/**
	 * Example: a frame origin x of 0.25 with page width 800 and scale 2 gives an origin x of 400.
	 * Without a frame or page size, a newly constructed Rect is returned unchanged.
	 */
	public static Constants.Rect getScaledRect(final LayoutElementDescription le, double scale)
    {
    	Constants.Rect scaledRect = new Constants.Rect();
    	
    	Constants.Rect originalRect = le.getAbsoluteFrame();
    	Constants.Size pageSize = le.getPageSize();
    	if((originalRect != null) && (pageSize != null))
    	{
    		scaledRect.origin.x = originalRect.origin.x * pageSize.width * scale;
    		scaledRect.origin.y = originalRect.origin.y * pageSize.height * scale;
    		scaledRect.size.width = originalRect.size.width * pageSize.width * scale;
    		scaledRect.size.height = originalRect.size.height * pageSize.height * scale;
    	}
    	return scaledRect;
    }
    
    
	public static Constants.Rect getFittedRect(final LayoutElementDescription le,
	                              final Point screenSize,
	                              final double scale)
    {
    	Constants.Rect fittedRect = new Constants.Rect();
    	
    	Constants.Rect originalRect = le.getAbsoluteFrame();
    	Constants.Size pageSize = le.getPageSize();
    	if((originalRect != null) && (pageSize != null))
    	{
    		fittedRect.origin.x = originalRect.origin.x * pageSize.width * scale;
            fittedRect.origin.y = originalRect.origin.y * pageSize.height * scale;
            fittedRect.size.width = originalRect.size.width * pageSize.width * scale;
            fittedRect.size.height = originalRect.size.height * pageSize.height * scale;
            
            // Width is checked first, and one shrink factor is applied to both origin and size so
            // the proportions hold. For example, a width of 1600 on a screen 1080 wide gives a
            // factor of 0.675; the height check then runs on the already reduced values.
            if((fittedRect.size.width/(float)screenSize.x) > 1)
            {
            	double shrink = screenSize.x/fittedRect.size.width;
            	fittedRect.origin.x *= shrink;
	            fittedRect.origin.y *= shrink;
	            fittedRect.size.width *= shrink;
	            fittedRect.size.height *= shrink;
            }
            if((fittedRect.size.height/(float)screenSize.y) > 1)
            {
            	double shrink = screenSize.y/fittedRect.size.height;
            	fittedRect.origin.x *= shrink;
	            fittedRect.origin.y *= shrink;
	            fittedRect.size.width *= shrink;
	            fittedRect.size.height *= shrink;
            }
    	}
    	else if(!le.getBounds().isEmpty())
    	{
    		fittedRect.set(le.getBounds());
    		fittedRect = fittedRect.scale(scale);
	    	if (fittedRect.size.width > screenSize.x)
		    {
		    	fittedRect = fittedRect.scale(screenSize.x / fittedRect.size.width);
		    }
		    if (fittedRect.size.height > screenSize.y)
		    {
		    	fittedRect = fittedRect.scale(screenSize.y / fittedRect.size.height);
		    }
    	}
    	return fittedRect;
    }
}
