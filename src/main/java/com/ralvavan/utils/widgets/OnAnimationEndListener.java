package com.ralvavan.utils.widgets;

import android.view.View;

/**
 * Told when a removeable layout has finished appearing or disappearing.
 */
public interface OnAnimationEndListener {

    /**
     * @param view the layout that appeared
     */
    void onFinishedAppear(View view);

    /**
     * @param view the layout that disappeared (now out of its parent)
     */
    void onFinishedDisappear(View view);
}
