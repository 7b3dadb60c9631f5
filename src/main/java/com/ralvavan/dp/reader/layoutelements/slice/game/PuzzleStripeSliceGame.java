/*
 * Runs a slide puzzle where every stripe shows the same target image but starts at a shuffled
 * slice offset, and each tap moves a stripe's offset one slot forward or back until each stripe
 * shows its own slice. layoutStripes builds the shuffled offsets once per level and places the
 * stripes in order. startRound copies those offsets into the shared positions map, the tap
 * handlers step positions with wraparound, and applyStripeValue marks a stripe solved when its
 * offset matches its slot. advanceLevel clears the offsets so that the next layout reshuffles for
 * the new stripe count.
 */
package com.ralvavan.dp.reader.layoutelements.slice.game;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.slice.PartialImageView;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import java.util.Random;

public class PuzzleStripeSliceGame extends StripeSliceGame {

    /**
     * Slice offsets in stripe order, as fractions of the image. Null until the first layout of a
     * level, so shuffling happens once per level and not on every relayout.
     */
    private float[] offsets;

    public PuzzleStripeSliceGame(Context context, LESliceDescription.SliceItem settings, LESliceDescription description) {
        super(context, settings, description);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void layoutStripes() {
        boolean horizontal = description.getOrientation().isVertical();
        int length = horizontal ? getWidth() : getHeight();
        // Each stripe covers an equal share; with 4 stripes size is 0.25 and the ordered offsets
        // are 0, 0.25, 0.5 and 0.75.
        float size = 1f / stripes.size();
        boolean init = false;
        if (offsets == null) {
            float[] ordered = new float[stripes.size()];
            ordered[0] = 0f;
            for (int i = 1; i < ordered.length; i++)
                ordered[i] = ordered[i - 1] + size;

            offsets = new float[ordered.length];
            System.arraycopy(ordered, 0, offsets, 0, ordered.length);
            // Reshuffles until no offset sits at its own index, so no stripe starts the round
            // already solved.
            do {

                shuffleOffsets(offsets);

            } while (!isShuffled(ordered, offsets));

            init = true;
        }

        float total = 0f;
        PartialImageView stripe = null;
        for (int i = 0; i < stripes.size(); i++) {
            stripe = stripes.get(i);
            // Offsets and sizes are pushed to the views only right after shuffling; later
            // relayouts only reposition the stripes.
            if (init) {
                stripe.setOffset(offsets[i]);
                stripe.setFinalSize(size);
            }

            stripe.setScaleType(ImageView.ScaleType.FIT_XY);

            // Screen position comes from the slot, not the offset: with length 800 and 4 stripes
            // the stripes sit at 0, 200, 400 and 600.
            int pos = (int) (length * total);
            total += size;

            if (description.getOrientation().isVertical())
                stripe.setTranslationX(pos);
            else
                stripe.setTranslationY(pos);

        }

        // nudge out the last tile
        float newWidth = 0.15f;
        // Runs on every layout, so the last stripe keeps its extra 0.15 beyond its share.
        if (stripe != null)
            stripe.setFinalSize(size + newWidth);
    }

    @Override
    public void startRound() {
        super.startRound();
        for (PartialImageView view : stripes) {
            view.setParentContainer(new Rect(0, 0, getWidth(), getHeight()));
            view.setImageIndex(currentIndex);
            // The offset set in layoutStripes becomes the starting state that the tap handlers
            // step from.
            positions.put(view, view.getOffset());
            solved.put(view, false);
        }
    }

    @Override
    protected Number getNextValue(PartialImageView view) {
        Number state = positions.get(view);
        float scale = 1f / stripes.size();
        // With 4 stripes, 0.75 + 0.25 reaches 1 and wraps to 0.
        state = state.floatValue() + scale;
        if (state.floatValue() >= 1f)
            state = 0f;
        return state;
    }

    @Override
    protected Number getPreviousValue(PartialImageView view) {
        Number state = positions.get(view);
        float scale = 1f / stripes.size();
        float finalValue = scale * (stripes.size() - 1);
        state = state.floatValue() - scale;
        // Stepping back from 0 gives -scale and wraps to the last slot (0.75 with 4 stripes). A
        // value only slightly below 0 from float error is clamped to 0.
        if (state.floatValue() <= -1f * scale)
            state = finalValue;
        else if (state.floatValue() < 0f)
            state = 0f;
        return state;
    }

    @Override
    protected void setStripeValue(PartialImageView view, Number value) {
        positions.put(view, value);
        view.animateTo(value, this);
    }

    @Override
    protected void applyStripeValue(PartialImageView view, Number value) {
        boolean solved = isSolved(view, value);
        setStripeSolved(view, solved);
    }

    private boolean isSolved(PartialImageView view, Number offset) {
        boolean solved = false;
        int slot = stripes.indexOf(view);
        if (slot >= 0) {
            float scale = 1f / stripes.size();
            float expected = scale * slot;
            float difference = Math.abs(offset.floatValue() - expected);
            // The tolerance absorbs float drift from repeatedly adding and subtracting 1/n.
            solved = difference <= 0.001f;
        }
        return solved;
    }

    @Override
    public void advanceLevel() {
        super.advanceLevel();
        // Forces layoutStripes to build and shuffle a fresh offset array sized to the stripe count
        // after the level change.
        offsets = null;
    }

    private void shuffleOffsets(float[] offsets) {
        Random random = new Random();
        for (int i = 0; i < offsets.length; i++) {
            // Swaps each position with a random index, possibly itself; the outer loop in
            // layoutStripes rejects results that leave any stripe in place.
            int idx = random.nextInt(offsets.length);
            float temp = offsets[i];
            offsets[i] = offsets[idx];
            offsets[idx] = temp;
        }
    }

    // true only when no stripe is left in its original place
    private boolean isShuffled(float[] original, float[] check) {
        boolean shuffled = true;
        for (int i = 0; i < original.length; i++) {
            float v1 = original[i];
            float v2 = check[i];
            // Exact float comparison is enough here because both arrays hold the same computed
            // values, only reordered.
            if (v1 == v2) {
                shuffled = false;
                break;
            }
        }

        return shuffled;
    }

}
