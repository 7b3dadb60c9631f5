package com.ralvavan.dp.reader.layoutelements.slice;

/**
 * Told when a stripe ({@link PartialImageView}) has finished animating to its next state.
 */
public interface SliceAnimationListener {
    void onAnimationFinished(PartialImageView view);
}
