/*
 * Subclasses PagerAnimationListener and overrides its four multiple-animation callbacks (started,
 * changed, ended, stopped), each of which only forwards its arguments to the superclass unchanged,
 * so its behaviour matches the parent's.
 */
package com.ralvavan.dp.reader.readingmotion;

import android.content.Context;

import com.ralvavan.dp.reader.engine.PagerAnimationListener;
import com.ralvavan.dp.reader.engine.ReaderView;

public class MultipleAnimationAdapter extends PagerAnimationListener {
    public MultipleAnimationAdapter(Context context, ReaderView reader) {
        super(context, reader);
    }

    @Override
    public void onAnimationMultipleStarted(Object navigator) {

        super.onAnimationMultipleStarted(navigator);
    }

    @Override
    public void onAnimationMultipleChanged(Object navigator, float[] pox) {

        // The pox array is passed on as received; neither its length nor its values are checked
        // here.
        super.onAnimationMultipleChanged(navigator, pox);
    }

    @Override
    public void onAnimationMultipleEnded(Object navigator) {

        super.onAnimationMultipleEnded(navigator);
    }

    @Override
    public void onAnimationMultipleStopped(Object navigator) {

        super.onAnimationMultipleStopped(navigator);
    }
}
