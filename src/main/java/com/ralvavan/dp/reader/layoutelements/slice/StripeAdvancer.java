package com.ralvavan.dp.reader.layoutelements.slice;

/**
 * A slice game that moves a stripe on to its next state: once the stripe's animation has finished,
 * the game takes the stripe's new state into account.
 */
public interface StripeAdvancer extends SliceAnimationListener {

    void onStripeAdvance(PartialImageView view);

    @Override
    default void onAnimationFinished(PartialImageView view) {
        onStripeAdvance(view);
    }
}
