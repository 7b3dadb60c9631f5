/*
 * Holds a row of stripe views over a set of images and runs the shared round and level logic of
 * the stripe games, leaving layout and the meaning of a stripe's value to subclasses. A round
 * starts with chooseNewTarget and startRound. A touch goes through onSliceTouched to the
 * subclass's next or previous value and setStripeValue, which animates the stripe with this game
 * as its StripeAdvancer. onStripeAdvance then hands the new state to applyStripeValue, and
 * setStripeSolved reports the outcome once every stripe is solved. In survival mode a completed
 * round also advances the level, adding stripes and images and moving the time scale toward the
 * final settings.
 */
package com.ralvavan.dp.reader.layoutelements.slice.game;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.slice.PartialImageView;
import com.ralvavan.dp.reader.layoutelements.slice.SliceGameListener;
import com.ralvavan.dp.reader.layoutelements.slice.StripeAdvancer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public abstract class StripeSliceGame extends FrameLayout implements StripeAdvancer {

    private final Context context;
    private int completedCount;
    private float timeScale;
    private SliceGameListener listener;
    protected LESliceDescription.SliceItem settings;
    protected LESliceDescription description;
    protected final List<PartialImageView> stripes;
    protected final List<FileSource> images;
    /**
     * Per-stripe state shared with subclasses: each stripe's cycle of image indexes, its current
     * value (an image index or an offset, depending on the subclass), and whether it is solved.
     */
    protected final HashMap<PartialImageView, ArrayList<Number>> shuffledOrders;
    protected final HashMap<PartialImageView, Number> positions;
    protected final HashMap<PartialImageView, Boolean> solved;
    /**
     * Index into images of the target image, initially 0.
     */
    protected int currentIndex;

    public StripeSliceGame(Context context) {
        super(context);
        this.context = context;
        stripes = new ArrayList<>();
        images = new ArrayList<>();
        shuffledOrders = new HashMap<>();
        positions = new HashMap<>();
        solved = new HashMap<>();
        completedCount = 0;
    }

    public StripeSliceGame(Context context, LESliceDescription.SliceItem settings, LESliceDescription description) {
        this(context);
        this.settings = settings;
        this.description = description;
        initStripes();
    }

    private void initStripes() {
        // The piece count is capped at the number of sources, so images never holds more entries
        // than the sources list.
        int pieceCount = settings.getPieceCount();
        List<FileSource> imagesRemaining = description.getSources();
        if (pieceCount > imagesRemaining.size())
            pieceCount = imagesRemaining.size();
        // Rows sets the starting stripe count and spacing the starting time scale. advanceLevel
        // later moves these toward columns and tile scale.
        int maxStripes = settings.getRows();
        timeScale = settings.getSpacing();
        for (int i = 0; i < maxStripes; i++) {
            PartialImageView view = new PartialImageView(context, description, settings);
            view.setOrientation(description.getOrientation());
            stripes.add(view);
            addView(view);
        }
        if (settings.isRandomized())
            Collections.shuffle(imagesRemaining);
        for (int i = 0; i < pieceCount; i++)
            images.add(imagesRemaining.get(i));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Relays out only when the bounds actually change, since layoutStripes repositions every
        // stripe.
        if (changed)
            layoutStripes();
    }

    public abstract void layoutStripes();

    protected abstract void setStripeValue(PartialImageView view, Number value);

    protected abstract Number getNextValue(PartialImageView view);

    protected abstract Number getPreviousValue(PartialImageView view);

    protected abstract void applyStripeValue(PartialImageView view, Number value);

    public void chooseNewTarget() {
        // Because currentIndex starts at 0, the first target chosen is never image 0.
        currentIndex = pickRandomIndex();
        if (listener != null)
            listener.onStageChanged(currentIndex);
    }

    public void startRound() {
        if (listener != null)
            listener.onProgress(currentIndex);
        layoutStripes();
    }

    public void advanceLevel() {
        // move image count, stripe count and time scale toward the final settings as levels are completed
        float gameRatio = getGameRatio();
        // Example: 3 images, padding 7 and ratio 0.5 give 3 + 4 × 0.5 = 5 images.
        float numImages = (settings.getPadding() - images.size()) * gameRatio + images.size();
        float numStripes = (settings.getColumns() - stripes.size()) * gameRatio + stripes.size();
        // The delta is the tile scale minus the current scale, so ratio 1 jumps straight to the
        // tile scale.
        float timeDelta = (timeScale - settings.getTileScale()) * -1f;
        float newTimeScale = timeScale + (timeDelta * gameRatio);
        // Stripes are only ever added, never removed, and the count is truncated toward zero.
        for (int i = stripes.size(); i < (int) numStripes; i++) {
            PartialImageView view = new PartialImageView(context, description, settings);
            view.setOrientation(description.getOrientation());
            stripes.add(view);
            addView(view);
        }
        if (images.size() < description.getSources().size()) {
            // New images are taken from the sources in list order, starting at the current count,
            // and never beyond the sources' size.
            for (int i = images.size(); i < (int) numImages; i++)
                if (images.size() < description.getSources().size())
                    images.add(description.getSources().get(images.size()));
        }
        timeScale = newTimeScale;
        chooseNewTarget();
    }

    public void onSliceTouched(Constants.Point2 point) {
        boolean horizontal = description.getOrientation().isVertical();
        double pos = horizontal ? point.x : point.y;
        double secondaryPos = horizontal ? point.y : point.x;
        int total = 0;
        for (PartialImageView view : stripes) {
            // Walks the stripes adding their sizes until the running end passes the touch, so the
            // first stripe whose end lies at or beyond the touch receives it. Touches past the
            // last stripe are ignored.
            total += view.getActualSize();

            if (pos <= total) {

                // decide based on center point which way we need to tap -- previous or next
                double middlePoint = view.getMiddlePoint();
                if (middlePoint > secondaryPos)
                    setStripeValue(view, getPreviousValue(view));
                else
                    setStripeValue(view, getNextValue(view));
                break;

            }
        }
    }

    @Override
    public void onStripeAdvance(PartialImageView view) {
        // Applies the state the view reports once it reaches its next state, which lets the
        // subclass check whether the stripe is now solved.
        applyStripeValue(view, view.getNextState());
    }

    protected void setStripeSolved(PartialImageView view, boolean solved) {
        SliceGameListener.SliceOutcome outcome = SliceGameListener.SliceOutcome.WIN;
        this.solved.put(view, solved);
        // Acts only when no stripe is unsolved. Survival mode moves to the next level and reports
        // CONTINUE; any other type reports WIN.
        if (!this.solved.values().contains(false)) {
            if (settings.getType().isSurvival()) {
                completedCount++;
                outcome = SliceGameListener.SliceOutcome.CONTINUE;
                advanceLevel();
            }
            if (listener != null)
                listener.onOutcome(outcome);
        }
    }

    private int pickRandomIndex() {
        Random random = new Random();
        int index;
        do {

            // Loops until the pick differs from the current target.
            index = random.nextInt(images.size());

        } while (index == currentIndex);

        return index;
    }

    private float getGameRatio() {
        // Grows with each completed survival round and caps at 1 once completedCount reaches the
        // tile size.
        return Math.min(1f, completedCount / (float) settings.getTileSize());
    }

    public void setSliceGameListener(SliceGameListener listener) {
        this.listener = listener;
    }

    public static StripeSliceGame create(Context context, LESliceDescription description, LESliceDescription.SliceItem mode) {
        StripeSliceGame instance;
        // Picks the subclass from the size mode; any mode other than puzzle or random size gets
        // the sequential game.
        switch (mode.getSizeMode()) {
            case PUZZLE_MODE:
                instance = new PuzzleStripeSliceGame(context, mode, description);
                break;
            case RANDOM_SIZE:
                instance = new RandomSizeStripeSliceGame(context, mode, description);
                break;
            default:
                instance = new SequentialStripeSliceGame(context, mode, description);
                break;

        }
        return instance;
    }

    public int getAllocatedTime() {
        // Example: 4 images, 3 stripes and time scale 1.5 give 18.
        return Math.round(images.size() * stripes.size() * timeScale);
    }

    public float getCurrentTimeScale() {
        return timeScale;
    }

    public List<PartialImageView> getCurrentStripes() {
        // Returns the live list, so callers see stripes added by advanceLevel.
        return stripes;
    }

    public List<FileSource> getCurrentImages() {
        return images;
    }

    public void tint(int color) {
        for (PartialImageView view : stripes)
            view.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void clearTint() {
        for (PartialImageView view : stripes)
            view.setColorFilter(null);
    }

}
