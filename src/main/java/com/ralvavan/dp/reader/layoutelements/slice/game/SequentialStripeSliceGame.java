/*
 * Runs a game where equal-width stripes, laid out in order, each cycle through the level's images
 * in their own shuffled order, and the player must turn every stripe to the target image.
 * startRound stores each stripe's starting image index in the shared positions map, the tap
 * handlers step through that stripe's cycle, and a stripe is solved when its index equals
 * currentIndex.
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

public class SequentialStripeSliceGame extends StripeSliceGame {

    public SequentialStripeSliceGame(Context context, LESliceDescription.SliceItem settings, LESliceDescription description) {
        super(context, settings, description);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void layoutStripes() {
        boolean horizontal = description.getOrientation().isVertical();
        int length = horizontal ? getWidth() : getHeight();
        // Equal shares: with 5 stripes each covers 0.2 and offsets run 0, 0.2, 0.4, 0.6 and 0.8.
        float scale = 1f / stripes.size();
        float total = 0f;
        for (PartialImageView stripe : stripes) {
            stripe.setOffset(total);
            stripe.setFinalSize(scale);

            // Unlike the puzzle and random-size games, offsets and sizes are reset on every
            // layout, and no stripe is widened at the end.
            int pos = (int) (length * stripe.getOffset());
            total += scale;

            stripe.setScaleType(ImageView.ScaleType.FIT_XY);
            if (description.getOrientation().isVertical())
                stripe.setTranslationX(pos);
            else
                stripe.setTranslationY(pos);
        }
    }

    @Override
    public void startRound() {
        super.startRound();

        Random random = new Random();
        for (PartialImageView view : stripes) {
            // Each stripe gets its own random cycle of all image indexes.
            ArrayList<Number> indexes = new ArrayList<>();

            for (int j = 0; j < images.size(); j++)
                indexes.add(j);

            Collections.shuffle(indexes);
            shuffledOrders.put(view, indexes);

            int index;
            // Redraws until the start is not the target, so no stripe begins solved.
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
        // Moves one step forward in this stripe's cycle, wrapping from the end to the start.
        int orderIndex = order.indexOf(positions.get(view)) + 1;
        if (orderIndex >= order.size())
            orderIndex = 0;
        return order.get(orderIndex);
    }

    @Override
    protected Number getPreviousValue(PartialImageView view) {
        ArrayList<Number> order = shuffledOrders.get(view);
        // Moves one step back, wrapping from the first entry to the last.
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
        // A stripe counts as solved only while it shows the target image.
        boolean solved = value.intValue() == currentIndex;
        setStripeSolved(view, solved);
    }

}
