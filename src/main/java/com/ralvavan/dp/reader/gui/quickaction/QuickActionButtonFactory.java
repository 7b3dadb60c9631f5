/*
 * Builds a toggle button for an ItemPlacement, with a RelativeLayout position anchored to one
 * parent corner by dp offsets and a two-state background drawn from the placement's bitmaps.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.model.gui.ItemPlacement;
import com.ralvavan.framework.utils.view.DensityUtils;

public class QuickActionButtonFactory
{

    /**
     * Width, height and offsets arrive in dp and are converted to pixels, and the offsets become
     * margins from the anchored edges. For example, BOTTOM_RIGHT with x 10 and y 20 aligns right
     * and bottom, with right margin dpToPx(10) and bottom margin dpToPx(20). Left and top need no
     * rule because RelativeLayout places children there by default; any other corner gets no rules
     * or margins.
     */
    public static QuickActionToggleButton create(Context context, ItemPlacement placement)
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(placement.getWidth()),
                DensityUtils.dpToPx(placement.getHeight()));
        int x = DensityUtils.dpToPx(placement.getX());
        int y = DensityUtils.dpToPx(placement.getY());

        switch (placement.getCorner())
        {
            case TOP_LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.setMargins(x, y, 0, 0);
                break;

            case TOP_RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(0, y, x, 0);
                break;

            case BOTTOM_RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.setMargins(0, 0, x, y);
                break;

            case BOTTOM_LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.setMargins(x, 0, 0, y);
                break;
            default:
                break;
        }

        QuickActionToggleButton quickActionView = new QuickActionToggleButton(context);

        // getSubtitle supplies the checked image and getTitle the unchecked one.
        Drawable checkedState = new BitmapDrawable(context.getResources(), placement.getSubtitle());
        Drawable uncheckedState = new BitmapDrawable(context.getResources(), placement.getTitle());

        StateListDrawable stateList = new StateListDrawable();
        // Order matters: the state list uses the first matching entry, and the empty state set
        // matches anything, so the checked entry must come first.
        stateList.addState(new int[]{android.R.attr.state_checked}, checkedState);

        stateList.addState(new int[]{}, uncheckedState);

        // Empty on and off texts leave only the background image visible.
        quickActionView.setTextOff("");
        quickActionView.setTextOn("");

        quickActionView.setBackgroundDrawable(stateList);

        quickActionView.setLayoutParams(layoutParams);
        quickActionView.setEnabled(true);

        return quickActionView;
    }
}
