/*
 * Shrinks and slides a child view toward a Toolbar inside a CoordinatorLayout as the Toolbar moves
 * vertically. On each Toolbar change, initLayout captures the start size and center from the child
 * and the end size and center from resources and the Toolbar. It also records the Toolbar's
 * current top as the full scroll distance. onDependentViewChanged then takes the ratio of the
 * Toolbar's current top to that distance, from 1 at the start to 0 at the top, and interpolates
 * the child's size and margins. Every captured field counts as unset while it is zero, so a value
 * that really is zero is read again on the next change.
 */
package com.ralvavan.storekit.util.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import es.rba.historianationalgeographic.android.R;

public class AvatarImageBehavior<T extends View> extends CoordinatorLayout.Behavior<T> {

    /**
     * Used only to read dimension resources.
     */
    protected final Context context;
    protected int endCenterX;
    protected int endCenterY;
    protected int endSize;
    protected int startSize;
    protected int dependencyHeight;
    /**
     * Ratio of the Toolbar's current top to the top first recorded: 1 leaves the child at its
     * start size and center, 0 puts it at its end size and center.
     */
    protected float scrollRatio;
    /**
     * The Toolbar's top at the first change it is read as nonzero, used as the divisor for
     * scrollRatio.
     */
    protected float maxScrollOffset;
    protected int startCenterY;
    protected int startCenterX;

    private CoordinatorLayout.LayoutParams avatarLayoutParams;

    public AvatarImageBehavior(Context context, AttributeSet attrs) {
        this.context = context;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, T child,View dependency) {

        // Only a Toolbar counts as a dependency, and its layout-param height is stored as a side
        // effect.
        if(dependency instanceof Toolbar)
        {
            dependencyHeight = dependency.getLayoutParams().height;
        }

        return dependency instanceof Toolbar;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, T child, View dependency) {

        initLayout(child, dependency);

        scrollRatio = dependency.getTop() / maxScrollOffset;

        //SIZE
        float sizeDrop = (startSize - endSize);
        // The size lost so far grows as the ratio falls; e.g. start 200, end 40, ratio 0.5 gives a
        // drop of 160 * 0.5 = 80, so the child becomes 120 square.
        float currentSizeDrop = sizeDrop*(1f-scrollRatio);

        //UPDATE PARAM
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        layoutParams.width = (int) (startSize - currentSizeDrop);
        layoutParams.height = (int) (startSize - currentSizeDrop);

        //POS CENTER
        float subYCenter = (startCenterY - endCenterY);
        float subXCenter = (startCenterX - endCenterX);

        // Y moves along 1 - r^2, X along (1 - r)^2
        float currentSubYCenter =  subYCenter*(1f-scrollRatio*scrollRatio) + layoutParams.height/2;
        float currentSubXCenter =  subXCenter*(1f-scrollRatio*(2f-scrollRatio)) + layoutParams.width/2;

        //UPDATE PARAM
        layoutParams.topMargin =  startCenterY - (int)currentSubYCenter;
        layoutParams.leftMargin = startCenterX - (int)currentSubXCenter;

        child.setLayoutParams(layoutParams);

        // Returning true tells CoordinatorLayout that the child's size or position changed.
        return true;
    }

    /**
     * Fills each geometry field only while it is still zero, so the first callback fixes the start
     * state from the child's layout at that moment.
     */
    private void initLayout(View child, View dependency)
    {
        if(endSize == 0)
        {
            endSize = context.getResources().getDimensionPixelOffset(R.dimen.storekit_avatar_final_width);
        }
        if(startSize == 0)
        {
            startSize = child.getHeight();
        }
        if(startCenterY == 0)
        {
            startCenterY = (int)child.getY() + child.getHeight()/2;
        }
        if(startCenterX == 0)
        {
            startCenterX = (int)(child.getX() + child.getWidth()/2);
        }

        if(endCenterY == 0)
        {
            endCenterY = dependency.getHeight()/2;
        }
        if(endCenterX == 0)
        {
            // The content inset plus half the final size leaves the shrunken child's left edge at
            // the action bar content inset.
            endCenterX = (context.getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_content_inset_material) + endSize/2);
        }

        if(maxScrollOffset == 0)
        {
            maxScrollOffset = dependency.getTop();
        }

        // On the first call the child gets fresh CoordinatorLayout params at its current size, and
        // this behavior is set on them again, because new params carry no behavior and it would
        // otherwise be dropped.
        if(avatarLayoutParams == null)
        {
            avatarLayoutParams = new CoordinatorLayout.LayoutParams(child.getWidth(), child.getHeight());
            avatarLayoutParams.topMargin = startCenterY;
            avatarLayoutParams.leftMargin = startCenterX;
            avatarLayoutParams.setBehavior(this);
            child.setLayoutParams(avatarLayoutParams);
        }
    }
}
