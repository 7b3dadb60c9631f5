/*
 * Wraps an annotation bar implementation in a panel that also reports its touch events to
 * registered listeners. Choosing an annotation sends its location to the browse-bar listener
 * without forcing a reload. The constructor builds the implementation and links it and the panel
 * both ways, and release() detaches it.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.glasspane.AnnotationsPanel;
import com.ralvavan.dp.reader.glasspane.OldAnnotationBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.framework.utils.view.ViewUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class AnnotationBrowseBar extends AnnotationsPanel{

    /**
     * Copy-on-write, so a listener added during dispatch does not disturb the loop in
     * onInterceptTouchEvent.
     */
    protected CopyOnWriteArrayList<View.OnTouchListener> touchListeners = new CopyOnWriteArrayList<View.OnTouchListener>();

    private OldAnnotationBar.AnnotationBarImpl annotationBarImpl;

    public AnnotationBrowseBar(Context pContext, AVEDocument pDocument, final BrowseBar.BrowseBarListener pListener) {
        super(pContext);

        annotationBarImpl = new OldAnnotationBar.AnnotationBarImpl(pContext, pDocument, -1, ViewUtils.getColorCompat(pContext, android.R.color.holo_blue_light)) {
            @Override
            public void navigateTo(Location2 pLocation) {
                pListener.onLocationSelected(pLocation, false);
            }
        };

        setAnnotationImpl(annotationBarImpl);
        annotationBarImpl.setPanel(this);
        // An alpha of 0xcc is 204 of 255, so the content shows through a mostly opaque black.
        contentView.setBackgroundColor(0xcc000000);
        applyColors(Color.WHITE, android.R.color.holo_blue_light);
    }

    /**
     * Takes the panel's handlers off the bus and the annotation manager, when the reader closes.
     */
    public void release() {
        annotationBarImpl.detach();
    }

    public void addTouchListener(View.OnTouchListener touchListener ){
        if(touchListener != null)
            touchListeners.add(touchListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent pEvent) {

        // Listeners only observe: their return values are ignored, and the superclass decides
        // interception.
        for(View.OnTouchListener touchListener : this.touchListeners)
            touchListener.onTouch(this, pEvent);

        return super.onInterceptTouchEvent(pEvent);
    }
}
