package com.ralvavan.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvavan.utils.DisplayStateType;

/**
 * A FrameLayout that fades in when it is added to the screen and fades out before leaving its
 * parent (removeFromParentView). Its DisplayStateType tells where it stands.
 */
public class RemoveableFrameLayout extends FrameLayout {

    private final RemovableHelper helper = new RemovableHelper(this);

    public RemoveableFrameLayout(Context context) {
        super(context);
    }

    public RemoveableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayStateType getDisplayStateType() {
        return helper.getDisplayStateType();
    }

    /**
     * @param listener told when the layout has finished appearing or disappearing
     */
    public void setOnAnimationEnd(OnAnimationEndListener listener) {
        helper.setOnAnimationEnd(listener);
    }

    /**
     * Fades the layout out, then removes it from its parent.
     */
    public void removeFromParentView() {
        helper.removeFromParentView();
    }

    @Override
    protected void onAttachedToWindow() {
        superclassOnAttachedToWindow();
    }

    /**
     * This layout's own attach handling (the fade in), for subclasses that override
     * onAttachedToWindow and want to skip their direct superclass's handling.
     */
    protected void superclassOnAttachedToWindow() {
        super.onAttachedToWindow();
        helper.onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        helper.onDetached();
        super.onDetachedFromWindow();
    }
}
