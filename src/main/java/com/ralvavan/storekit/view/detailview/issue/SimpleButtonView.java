/*
 * Wraps a framed button whose child text view and background drawable are looked up after
 * inflation, and adds a tint color, a gray disabled look and an optional check icon. A tint set
 * before inflation is kept in colorFilter and applied in onFinishInflate, while one set afterwards
 * is applied at once. setEnabled switches the background between that tint and light gray.
 */
package com.ralvavan.storekit.view.detailview.issue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.DensityUtils;

import es.rba.historianationalgeographic.android.R;

public class SimpleButtonView extends FrameLayout {

    private TextView textView;
    private OnClickListener onClickListener;
    private Drawable backgroundDrawable;
    /**
     * Remembered tint, restored by setEnabled(true); when it is null, enabling clears any filter
     * instead.
     */
    private ColorFilter colorFilter;

    public SimpleButtonView(Context context) {
        super(context);
    }

    public SimpleButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must hold a TextView with this id, because getTextView, setDoneIcon and
        // setEnabled use it without a null check.
        textView = (TextView) findViewById(R.id.sk_issue_textview);
        backgroundDrawable = getBackground();
        if (colorFilter != null && backgroundDrawable != null) {
            backgroundDrawable.setColorFilter(colorFilter);
        }
    }

    public TextView getTextView () {
        return textView;
    }

    /**
     * True puts a white check icon left of the text with a 10dp gap and 10px of right padding;
     * false removes the compound drawables and resets all padding to zero.
     */
    public void setDoneIcon(boolean showCheck) {
        if (showCheck) {
            textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_done_white_24dp), null, null, null);
            textView.setCompoundDrawablePadding(DensityUtils.dpToPx(10));
            textView.setPadding(0, 0, 10, 0);
        } else {
            textView.setCompoundDrawables(null, null, null, null);
            textView.setPadding(0, 0, 0, 0);
        }
    }

    public void setColorFilter (int color) {
        colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        if (backgroundDrawable != null) {
            backgroundDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling grays the background with SRC_ATOP and replaces the stored tint until the
        // button is enabled again.
        textView.setEnabled(enabled);
        if (backgroundDrawable != null) {
            if (enabled) {
                if (colorFilter != null) {
                    backgroundDrawable.setColorFilter(colorFilter);
                } else {
                    backgroundDrawable.clearColorFilter();
                }
            } else {
                backgroundDrawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Keeps the listener so callers can read it back through getOnClickListener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        this.onClickListener = l;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
