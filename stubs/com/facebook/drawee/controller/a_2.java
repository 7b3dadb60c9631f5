/*
 * Stand-in for an obfuscated Fresco name (com.facebook.drawee.controller.a, here a_2: not served
 * as written), written from its caller (TiledImageView: the controller a builder makes, set on a
 * DraweeHolder): a DraweeController handing every call on to the served Fresco 1.13 controller;
 * a(listener) (TransformDraweeView) adds a controller listener.
 */
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;
import android.view.MotionEvent;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.DraweeHierarchy;

public class a_2 implements DraweeController {

    private final DraweeController controller;

    public a_2(DraweeController controller) {
        this.controller = controller;
    }

    @Override
    public DraweeHierarchy getHierarchy() {
        return controller.getHierarchy();
    }

    @Override
    public void setHierarchy(DraweeHierarchy hierarchy) {
        controller.setHierarchy(hierarchy);
    }

    @Override
    public void onAttach() {
        controller.onAttach();
    }

    @Override
    public void onDetach() {
        controller.onDetach();
    }

    @Override
    public void onViewportVisibilityHint(boolean isVisibleInViewportHint) {
        controller.onViewportVisibilityHint(isVisibleInViewportHint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return controller.onTouchEvent(event);
    }

    @Override
    public Animatable getAnimatable() {
        return controller.getAnimatable();
    }

    @Override
    public void setContentDescription(String contentDescription) {
        controller.setContentDescription(contentDescription);
    }

    @Override
    public String getContentDescription() {
        return controller.getContentDescription();
    }

    @Override
    public boolean isSameImageRequest(DraweeController other) {
        DraweeController unwrapped = other instanceof a_2 ? ((a_2) other).controller : other;
        return controller.isSameImageRequest(unwrapped);
    }

    /**
     * Adds a listener told when the image is set or fails.
     */
    public void a(ControllerListener listener) {
        ((AbstractDraweeController) controller).addControllerListener(listener);
    }
}
