package com.ralvavan.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralvavan.utils.DisplayStateType;

/**
 * A LinearLayout that fades in when it is added to the screen and fades out before leaving its
 * parent (removeFromParentView). Its DisplayStateType tells where it stands.
 */
public class RemoveableLinearLayout extends LinearLayout {

    private final RemovableHelper helper = new RemovableHelper(this);

    public RemoveableLinearLayout(Context context) {
        super(context);
    }

    public RemoveableLinearLayout(Context context, AttributeSet attrs) {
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

    /**
     * @return true while the layout fades in or out
     */
    public boolean isBeingAnimated() {
        DisplayStateType state = helper.getDisplayStateType();
        return state == DisplayStateType.ADDING || state == DisplayStateType.REMOVING;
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
