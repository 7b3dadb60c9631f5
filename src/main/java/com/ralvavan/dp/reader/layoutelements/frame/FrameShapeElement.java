/*
 * Paints the element's background from its ParagraphLayoutElement description when it starts
 * showing, choosing by break type: a flat colour, a two-colour linear gradient, or a long toast
 * for type 2. Paragraph fields are read as colour values. The element reports itself loaded at
 * once, with no load time, no event listener and no work in the other lifecycle callbacks.
 */
package com.ralvavan.dp.reader.layoutelements.frame;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.Toast;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.ParagraphLayoutElement;

/**
 * LayoutElement to support paragraph graphic breaks shapes :<BR>
 * <ul>
 * <li>flat fill : just a flat color fillColor<BR>
 * <li>horizontal/vertical 2-points gradient
 * <li>complex shape gradient (not implemented yet)
 * </ul>
 * 
 */
public class FrameShapeElement extends LayoutElement<ParagraphLayoutElement> {
    
    public FrameShapeElement(Context context) {
        super(context);
    }
    
    @Override
    public void onStartShow() {
        // Any break type other than 0, 1 or 2 leaves the background unchanged but still marks the
        // element loaded.
        final int breakType = description.getBreakType();
        // Flat color
        if (breakType == 0) {
            // The first-line-indent value is used directly as the colour int.
            setBackgroundColor(description.getFirstLineIndent());
        }
        // Gradient
        else if (breakType == 1) {
            // Line spacing and space-after supply the gradient's start and end colours.
            final int colors[] = new int[] { description.getLineSpacing(), description.getSpaceAfter() };
            GradientDrawable.Orientation orient = GradientDrawable.Orientation.LEFT_RIGHT;
            // An align of "top" gives a vertical gradient; any other value, including null, stays
            // left-to-right.
            if ("top".equals(description.getAlign())) {
                orient = GradientDrawable.Orientation.TOP_BOTTOM;
            }
            setBackgroundDrawable(new GradientDrawable(orient, colors));
            
        }
        // Complex gradient: not implemented yet
        else if (breakType == 2) {
            ((Activity)getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast is posted through runOnUiThread, so the context must be an
                    // Activity.
                    Toast.makeText(getContext(), "complex frame shapes not implemented yet !", Toast.LENGTH_LONG).show();
                }
            });
        }
        // Loaded is set on every path, so showing never waits on this element.
        setLoadContentState(Status.LoadState.Loaded);
    }
    
    @Override
    public void onStartHide() {
    
    }
    
    @Override
    public void onLoad() {
    
    }
    
    @Override
    public void onPause() {
    
    }
    
    @Override
    public void onStop() {
    
    }
    
    @Override
    public void onUnload() {
    
    }
    
    @Override
    protected long getLoadTime() {
        return 0;
    }
    
    @Override
    public void setVisibleBounds(Constants.Rect visibleBounds, Constants.Rect screenVisibleBounds) {
    
    }
    
    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }
    
}
