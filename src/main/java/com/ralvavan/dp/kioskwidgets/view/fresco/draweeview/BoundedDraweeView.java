/*
 * Drawee view that, whenever its size changes, stretches its top-level drawable to cover the full
 * view rectangle from (0, 0) to (w, h). The rectangle ignores padding.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class BoundedDraweeView extends SimpleDraweeView
{
    public BoundedDraweeView(Context context, GenericDraweeHierarchy hierarchy)
    {
        super(context, hierarchy);
    }

    public BoundedDraweeView(Context context)
    {
        super(context);
    }

    public BoundedDraweeView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BoundedDraweeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        Drawable topDrawable = getTopLevelDrawable();
        // There may be no top-level drawable yet, in which case only the superclass handles the
        // resize.
        if (topDrawable != null)
        {
            // Done after super so this full-view bound is the last one applied on a resize.
            topDrawable.setBounds(0, 0, w, h);
        }
    }
}
