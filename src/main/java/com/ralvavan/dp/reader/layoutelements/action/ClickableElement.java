/*
 * A transparent frame element whose job is to take taps. It clears its background once its
 * description is set, and it hands gestures to a ClickableElementEventListener built around
 * itself. It marks its content loaded as soon as showing starts, because it has nothing to fetch.
 * Its hide, stop, unload and visible-bounds hooks do nothing.
 */
package com.ralvavan.dp.reader.layoutelements.action;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.frame.FrameShapeElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;

public class ClickableElement extends FrameShapeElement {

    ClickableElementEventListener eventListener = new ClickableElementEventListener(this);

    public ClickableElement(Context context) {
        super(context);
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription desc) {
        super.setLayoutElementDescription(desc);
        // Runs after the superclass call, so it overrides whatever background that call leaves.
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return eventListener;
    }

    @Override
    public void onStartShow() {

        setLoadContentState(Status.LoadState.Loaded);

    }

    @Override
    public void onStartHide() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onUnload() {


    }

    @Override
    public void setVisibleBounds(Constants.Rect pageVisibleArea, Constants.Rect elementVisibleArea) {

    }
}
