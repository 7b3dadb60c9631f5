/*
 * Runs a game where stripes of random widths each cycle through the level's images, and the player
 * must bring every stripe to the target image. layoutStripes draws the widths once per level and
 * lays the stripes end to end. startRound gives each stripe its own shuffled cycle of image
 * indexes and a starting image other than the target, kept in positions. The tap handlers step
 * through that cycle, and a stripe counts as solved when its image index equals currentIndex.
 * advanceLevel clears the widths so the next layout draws new ones for the new stripe count.
 */
package com.ralvavan.dp.reader.layoutelements.slice.game;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.slice.PartialImageView;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class RandomSizeStripeSliceGame extends StripeSliceGame {

    /**
     * Stripe widths as fractions of the full length, summing to about 1. Null until the first
     * layout of a level.
     */
    private float[] sizes;

    public RandomSizeStripeSliceGame(Context context, LESliceDescription.SliceItem settings, LESliceDescription description) {
        super(context, settings, description);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void layoutStripes() {
        boolean horizontal = description.getOrientation().isVertical();
        int length = horizontal ? getWidth() : getHeight();
        float startOffset = 0f, size = 0f;
        int stripeCount = stripes.size();
        if (sizes == null)
            sizes = createRandomSizes(stripeCount);
        PartialImageView stripe = null;
        for (int i = 0; i < stripeCount; i++) {

            size = sizes[i];
            stripe = stripes.get(i);

            // Offsets are running sums of the widths: widths 0.3, 0.35, 0.35 give offsets 0, 0.3
            // and 0.65.
            stripe.setOffset(startOffset);
            stripe.setFinalSize(size);
            startOffset += size;

            stripe.setScaleType(ImageView.ScaleType.FIT_XY);
            int pos = (int) (length * stripe.getOffset());
            if (description.getOrientation().isVertical())
                stripe.setTranslationX(pos);
            else
                stripe.setTranslationY(pos);
        }


        // nudge out the last tile
        float newWidth = 0.10f;
        // Widens the last stripe by 0.10 beyond its drawn share.
        if (stripe != null)
            stripe.setFinalSize(size + newWidth);
    }

    @Override
    public void startRound() {
        super.startRound();

        Random random = new Random();
        for (PartialImageView view : stripes) {
            // Each stripe gets its own random cycle of every image index, so tapping two stripes
            // shows images in different orders.
            ArrayList<Number> indexes = new ArrayList<>();

            for (int j = 0; j < images.size(); j++)
                indexes.add(j);

            Collections.shuffle(indexes);
            shuffledOrders.put(view, indexes);

            int index;
            // Redraws until the start differs from the target, so no stripe begins solved.
            do {
                index = random.nextInt(images.size());

            } while (index == currentIndex);
            positions.put(view, index);
            solved.put(view, false);
            view.setParentContainer(new Rect(0, 0, getWidth(), getHeight()));
            view.setImageIndex(index);
        }

    }

    @Override
    protected Number getNextValue(PartialImageView view) {
        ArrayList<Number> order = shuffledOrders.get(view);
        // Finds the current image in this stripe's cycle and moves one step forward, wrapping from
        // the end back to the start.
        int orderIndex = order.indexOf(positions.get(view)) + 1;
        if (orderIndex >= order.size())
            orderIndex = 0;
        return order.get(orderIndex);
    }

    @Override
    protected Number getPreviousValue(PartialImageView view) {
        ArrayList<Number> order = shuffledOrders.get(view);
        // Same cycle walked backwards, wrapping from the first entry to the last.
        int orderIndex = order.indexOf(positions.get(view)) - 1;
        if (orderIndex < 0)
            orderIndex = order.size() - 1;
        return order.get(orderIndex);
    }

    @Override
    protected void setStripeValue(PartialImageView view, Number value) {
        positions.put(view, value);
        view.animateTo(value, this);
    }

    @Override
    protected void applyStripeValue(PartialImageView view, Number value) {
        // Solved only when the stripe shows the target image, whatever path through the cycle led
        // there.
        boolean solved = value.intValue() == currentIndex;
        setStripeSolved(view, solved);
    }

    private float[] createRandomSizes(int stripeCount) {
        Random random = new Random();
        float[] result = new float[stripeCount];
        float total = 0f;

        for (int i = 0; i < stripeCount; i++) {
            float v = random.nextFloat();
            total += v;
            result[i] = v;
        }

        // Normalizing makes the widths sum to 1, so the stripes fill the whole length.
        for (int i = 0; i < stripeCount; i++)
            result[i] /= total;

        int extremeIndexes[] = {-1, -1};
        float extremeValues[] = {1, 0};

        // rebalance until the largest stripe is less than twice the smallest
        findExtremes(result, extremeValues, extremeIndexes);
        // Example: widths 0.1, 0.3, 0.6 give ratio 6. One split moves 0.25 from the largest to the
        // smallest, giving 0.35, 0.3, 0.35 and ratio below 2.
        while (extremeValues[1] / extremeValues[0] >= 2) {
            splitLargest(result, extremeValues, extremeIndexes);
            findExtremes(result, extremeValues, extremeIndexes);
        }
        return result;
    }

    /**
     * Updates the extremes starting from their current values. The start values {1, 0} and the
     * averaged values left by splitLargest both lie between the true minimum and maximum, so each
     * scan still finds the real extremes. Ties go to the later index.
     */
    private void findExtremes(float values[], float extremes[], int indexes[]) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] <= extremes[0]) {
                extremes[0] = values[i];
                indexes[0] = i;
            }
            if (values[i] >= extremes[1]) {
                extremes[1] = values[i];
                indexes[1] = i;
            }
        }
    }

    private void splitLargest(float values[], float extremes[], int indexes[]) {
        // Moving half the gap sets both extremes to their average while keeping the total
        // unchanged.
        float h = (extremes[1] - extremes[0]) / 2;
        values[indexes[0]] += h;
        extremes[0] = values[indexes[0]];

        values[indexes[1]] -= h;
        extremes[1] = values[indexes[1]];
    }

    @Override
    public void advanceLevel() {
        super.advanceLevel();
        // Makes the next layoutStripes draw new widths for the possibly larger stripe count.
        sizes = null;
    }


}
