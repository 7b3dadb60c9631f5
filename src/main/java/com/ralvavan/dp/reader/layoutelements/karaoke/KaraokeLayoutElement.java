/*
 * Draws karaoke highlights as translucent rounded rectangles laid over a page. onStartShow builds
 * one group of highlight views per highlight in the description, one view per rectangle.
 * onStartHide attaches the views hidden, and onStop detaches them while keeping the groups.
 * setItemAtVisible fades out the current group and fades in the chosen one. findItemAt maps a
 * point to a group index, and getItemIdAt maps a group index to the highlight's own index. Each
 * inner view places itself by margins taken from its rectangle scaled by screenFitScale times
 * parentScale, and fills itself with a linear gradient under alpha animations.
 */
package com.ralvavan.dp.reader.layoutelements.karaoke;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the {@link LayoutElement} for karaoke.
 */
public class KaraokeLayoutElement extends LayoutElement<com.ralvavan.dp.reader.model.layoutelements.KaraokeLayoutElement> {

    /**
     * One list per description highlight, in description order, so a group's position is the index
     * that setItemAtVisible, findItemAt and getItemIdAt use.
     */
    private List<List<KaraokeHighlightView>> itemGroups = new ArrayList<List<KaraokeLayoutElement.KaraokeHighlightView>>();
    /**
     * The group currently faded in, or null. It is compared by reference, so asking twice for the
     * same index does nothing.
     */
    private List<KaraokeHighlightView> visibleItems;

    /**
     * Constructor
     *
     * @param context
     */
    public KaraokeLayoutElement(Context context) {
        super(context);
    }

    /**
     * itemGroups is cleared first, so each call builds one fresh set of views.
     */
    @Override
    public void onStartShow() {
        itemGroups.clear();
        // Create highlight views
        for (com.ralvavan.dp.reader.model.layoutelements.KaraokeLayoutElement.KaraokeHighlight highlight : this.description.getHighlights()) {
            List<KaraokeHighlightView> newItemGroup = new ArrayList<KaraokeLayoutElement.KaraokeHighlightView>();
            for (Constants.Rect rect : highlight.getRects()) {
                KaraokeHighlightView view = new KaraokeHighlightView(getContext(), rect);
                view.setHighlightDetails(description.getHighlightDetails());
                newItemGroup.add(view);
            }
            // Add group
            itemGroups.add(newItemGroup);
        }

        // Scale all
        setFactorScale(1.0d);
    }

    @Override
    public void onLoad() {

    }

    /**
     * The views are attached here rather than when the element starts showing, which addItemViews
     * does hidden and without repeats.
     */
    @Override
    public void onStartHide() {

        // Add item views (only add if not already in)
        addItemViews();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onUnload() {

    }

    /**
     * Detaches every view and forgets the visible group. itemGroups is kept, so addItemViews can
     * attach the same views again.
     */
    @Override
    public void onStop() {
        // Clear item views
        clearItems();
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        // Returns null because this element handles no gestures itself.
        return null;
    }

    /**
     * Passes the resulting parent scale to every highlight view, and each of them recomputes its
     * layout.
     */
    @Override
    public void setFactorScale(double factorScale) {
        super.setFactorScale(factorScale);

        for (List<KaraokeHighlightView> element : itemGroups) {
            for (KaraokeHighlightView view : element)
                view.setParentScale(getParentScale());
        }


    }

    /**
     * An out-of-range index or the group already shown is ignored. Otherwise the old group fades,
     * and for each view in the new group the container's animation manager is asked to bring the
     * view's scaled bounds into view before the view fades in.
     */
    public void setItemAtVisible(int index) {

        if (index >= 0 && index < itemGroups.size() && visibleItems != itemGroups.get(index)) {
            if (visibleItems != null) {
                for (KaraokeHighlightView element : visibleItems) {
                    element.startFade();
                }
            }

            visibleItems = itemGroups.get(index);
            for (KaraokeHighlightView item : itemGroups.get(index)) {

                // Start apparition
                getLayoutContainerParent().getAnimationsManager().ensureVisible(item.getRelativeBounds());
                // This has an effect only on views that are hidden and not animating, so a view
                // already shown keeps its alpha.
                item.startApparition();

                requestLayout();
                invalidate();
            }

        }
    }

    public void clearItems() {
        removeAllViews();
        requestLayout();
        invalidate();

        visibleItems = null;
    }

    /**
     * Only views without a parent are added, so repeated calls never attach a view twice. Each
     * added view has its animation cleared, is made INVISIBLE, and takes the container's screen
     * fit scale together with the element's parent scale.
     */
    public void addItemViews() {
        if (getChildCount() == itemGroups.size())
            return;
        double screenFitScale = getLayoutContainerParent().getScreenFitScale();
        for (List<KaraokeHighlightView> element : itemGroups) {
            for (KaraokeHighlightView view : element) {
                if (view.getParent() == null) {
                    // Clear animation and hide
                    view.clearAnimation();
                    view.setVisibility(INVISIBLE);
                    view.setScreenFitScale(screenFitScale);
                    view.setParentScale(getParentScale());
                    addView(view);
                }
            }
        }

        requestLayout();
        invalidate();

    }

    /**
     * The bounds are inclusive on every edge, and because every group is scanned the last matching
     * group wins. A view at left 100 with width 50 matches x 100..150. The method returns -1 when
     * nothing matches, and since it reads laid-out positions it needs a layout pass first.
     */
    public int findItemAt(Point point) {

        int ret = -1;
        for (List<KaraokeHighlightView> element : itemGroups) {
            for (KaraokeHighlightView currentView : element) {
                int viewPosX = currentView.getLeft();
                int viewDimX = currentView.getWidth();
                int viewPosY = currentView.getTop();
                int viewDimY = currentView.getHeight();

                if (point.x >= viewPosX && (viewPosX + viewDimX) >= point.x) {
                    if (point.y >= viewPosY && (viewPosY + viewDimY) >= point.y) {
                        ret = itemGroups.indexOf(element);
                    }
                }
            }
        }

        return ret;
    }


    /**
     * Translates a group position into the highlight's own index from the description, or -1 when
     * the position is past the end or the entry is null.
     */
    public int getItemIdAt(int index) {
        if (description.getHighlights().size() > index && description.getHighlights().get(index) != null) {
            return description.getHighlights().get(index).getIndex();
        } else {
            return -1;
        }
    }


    /**
     * A single highlight rectangle. Its size and position come from layout params with margins, it
     * draws a rounded rectangle filled with a gradient, and its alpha animations are reported back
     * to itself as the listener.
     */
    public class KaraokeHighlightView extends View implements Animation.AnimationListener {

        /**
         * The paint to draw the rect.
         */
        private Paint paint;

        /**
         * The layout params.
         */
        private FrameLayout.LayoutParams layoutParams;

        /**
         * The first interpolator to make rect apparition.
         */
        private Interpolator apparitionInterpolator;

        /**
         * The second interpolator to make rect fading.
         */
        private Interpolator fadeInterpolator;

        /*
         * Animations
         */
        private Animation apparitionAnimation;


        /*
         * Animations
         */
        private Animation fadeAnimation;

        /**
         * Alpha pick of apparition / fade.
         */
        private float peakAlpha = 0.4f;

        /**
         * Animations duration.
         */
        private int apparitionDuration = 500;
        /**
         * This field and apparitionDuration are both overwritten by setHighlightDetails, and each
         * one is applied again every time its animation starts.
         */
        private int fadeDuration = 500;

        /**
         * The corner radius to use to draw the real rect.
         */
        private int cornerRadius;

        /**
         * The margin to apply.
         */
        private int margin;

        /**
         * The main color.
         */
        private int mainColor;

        /**
         * The second color.
         */
        private int secondColor;

        /**
         * Set when an animation starts and cleared in onAnimationEnd, so startApparition skips a
         * view that is still animating.
         */
        private boolean animating;

        /**
         * Multiplied with parentScale in updateLayout, and with the outer element's parentScale
         * for the corner radius in onDraw.
         */
        private double screenFitScale;

        /**
         * The parent scale.
         */
        private double parentScale;

        /**
         * The current rect.
         */
        private Constants.Rect rect;


        private Shader shader;

        /**
         * The computed relative bounds in view coordinates system.
         */
        private Constants.Rect relativeBounds;

        /**
         * Bounds to draw.
         */
        private RectF drawBounds;

        /**
         * Highlight details
         */
        private LEKaraokeDescription.HighlightDetails highlightDetails;

        /**
         * Constructor.
         *
         * @param context
         */
        public KaraokeHighlightView(Context context, Constants.Rect rect) {
            // Both scales start at 1, so the first layout uses the raw rectangle. updateLayout
            // runs before initAnimations.
            super(context);

            this.rect = rect;
            this.relativeBounds = new Constants.Rect(this.rect);

            this.drawBounds = new RectF();
            this.screenFitScale = 1.0d;
            this.parentScale = 1.0d;

            this.paint = new Paint();
            this.paint.setColor(Color.WHITE);

            this.fadeInterpolator = new DecelerateInterpolator();
            this.apparitionInterpolator = new LinearInterpolator();

            updateLayout();

            initAnimations();
        }

        /**
         * Update the layout.
         */
        public void updateLayout() {
            // Both scales multiply every rectangle field. For origin (10, 20), size 100×40, fit 2
            // and parent 1.5, the result is (30, 60) and 300×120, and the fractions are truncated
            // when they become int params.
            if (this.layoutParams == null)
                this.layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            // Rect relative to rendering scale (screen fit scale and parent scale)
            this.relativeBounds.origin.x = this.screenFitScale * this.parentScale * this.rect.origin.x;
            this.relativeBounds.origin.y = this.screenFitScale * this.parentScale * this.rect.origin.y;
            this.relativeBounds.size.width = this.screenFitScale * this.parentScale * this.rect.size.width;
            this.relativeBounds.size.height = this.screenFitScale * this.parentScale * this.rect.size.height;

            // Calculate scaled rect
            this.layoutParams.width = (int) relativeBounds.size.width;
            this.layoutParams.height = (int) relativeBounds.size.height;

            // The view is placed by its top-left margins inside its frame parent, and NO_GRAVITY
            // keeps those margins from being realigned.
            this.layoutParams.setMargins((int) this.relativeBounds.origin.x,
                    (int) this.relativeBounds.origin.y, 0, 0);

            this.layoutParams.gravity = Gravity.NO_GRAVITY;

            // Set draw bounds
            this.drawBounds.bottom = this.layoutParams.height;
            // Only right and bottom are assigned, so the drawn rectangle stays anchored at the
            // view's own origin (0, 0).
            this.drawBounds.right = this.layoutParams.width;

            // Update the gradient
            updateGradient();

            // Update the layout params
            this.setLayoutParams(layoutParams);
        }


        /**
         * fillAfter keeps the final alpha after each animation: 0 after a fade and peakAlpha after
         * an apparition.
         */
        protected void initAnimations() {
            this.fadeAnimation = new AlphaAnimation(this.peakAlpha, 0.0f);
            this.fadeAnimation.setDuration(this.fadeDuration);
            this.fadeAnimation.setInterpolator(this.fadeInterpolator);
            this.fadeAnimation.setFillAfter(true);
            this.fadeAnimation.setAnimationListener(this);
            this.apparitionAnimation = new AlphaAnimation(0.0f, this.peakAlpha);
            this.apparitionAnimation.setDuration(this.apparitionDuration);
            this.apparitionAnimation.setInterpolator(this.apparitionInterpolator);
            this.apparitionAnimation.setFillAfter(true);
            this.apparitionAnimation.setAnimationListener(this);
        }


        /**
         * Each gradient coordinate is a drawBounds edge multiplied by the matching edge of the
         * details' bounds. Left and top are 0, so the gradient starts at the origin. For
         * drawBounds 300×120 and bounds right 1, bottom 1, it runs from (0, 0) to (300, 120) and
         * is clamped beyond.
         */
        private void updateGradient() {
            Rect bound = description.getHighlightDetails().getBounds();

            float startX = this.drawBounds.left * bound.left;
            float startY = this.drawBounds.top * bound.top;
            float endX = this.drawBounds.right * bound.right;
            float endY = this.drawBounds.bottom * bound.bottom;

            this.shader = new LinearGradient(startX, startY, endX, endY,
                    new int[]{description.getHighlightDetails().getStartChar(), description.getHighlightDetails().getEndChar()},
                    null, Shader.TileMode.CLAMP);

            // Set the paint shader
            this.paint.setShader(this.shader);

        }


        /**
         * Set the parent scale.
         *
         * @param parentScale the parentScale to set
         */
        public void setParentScale(double parentScale) {
            // Each scale setter recomputes the layout at once, so the bounds handed to the
            // animation manager follow the current scale.
            this.parentScale = parentScale;

            this.updateLayout();
        }

        /**
         * Get the screen fit scale.
         *
         * @return the screenFitScale
         */
        public double getScreenFitScale() {
            return this.screenFitScale;
        }

        /**
         * Set the screen fit scale.
         *
         * @param screenFitScale the screenFitScale to set
         */
        public void setScreenFitScale(double screenFitScale) {
            this.screenFitScale = screenFitScale;

            this.updateLayout();
        }


        /**
         * Start apparition.
         */
        public void startApparition() {
            if (!this.animating && (this.getVisibility() == GONE || this.getVisibility() == INVISIBLE)) {
                this.apparitionAnimation.setDuration(this.apparitionDuration);

                this.animating = true;
                this.setVisibility(VISIBLE);

                this.startAnimation(this.apparitionAnimation);
            }
        }

        /**
         * Start Fade.
         */
        public void startFade() {
            // Only a visible view fades. A view that is still animating has its animation replaced
            // by the fade.
            if (!this.animating) {
                if (this.getVisibility() == VISIBLE) {
                    this.fadeAnimation.setDuration(this.fadeDuration);

                    this.animating = true;

                    this.startAnimation(this.fadeAnimation);
                }
            } else {
                if (this.getVisibility() == VISIBLE) {
                    this.fadeAnimation.setDuration(this.fadeDuration);

                    this.animating = true;

                    this.startAnimation(this.fadeAnimation);
                }
            }
        }

        public int getApparitionDuration() {
            return this.apparitionDuration;
        }


        public void setApparitionDuration(int duration) {
            this.apparitionDuration = duration;
        }

        public int getFadeDuration() {
            return this.fadeDuration;
        }


        public void setFadeDuration(int duration) {
            this.fadeDuration = duration;
        }

        public void setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
        }

        public void setMargin(int margin) {
            this.margin = margin;
            // Each call inflates the current rectangle, not the one passed to the constructor, and
            // then lays the view out again.
            this.rect = this.rect.inflate(this.margin);

            this.updateLayout();
        }


        public void setMainColor(int mainColor) {
            this.mainColor = mainColor;

            this.paint.setColor(this.mainColor);
        }

        public void setSecondeColor(int secondeColor) {
            this.secondColor = secondeColor;

            this.updateGradient();
        }

        public int getSecondeColor() {
            return secondColor;
        }


        public LEKaraokeDescription.HighlightDetails getHighlightDetails() {
            return highlightDetails;
        }


        public Interpolator getFadeInterpolator() {
            return fadeInterpolator;
        }

        public void setFadeInterpolator(Interpolator fadeInterpolator) {

            this.fadeInterpolator = fadeInterpolator;
            this.fadeAnimation.setInterpolator(this.fadeInterpolator);
        }

        public Interpolator getApparitionInterpolator() {
            return apparitionInterpolator;
        }

        public void setApparitionInterpolator(Interpolator apparitionInterpolator) {
            this.apparitionInterpolator = apparitionInterpolator;
            this.apparitionAnimation.setInterpolator(this.apparitionInterpolator);

        }

        public void setHighlightDetails(LEKaraokeDescription.HighlightDetails highlightDetails) {
            // The passed details are stored, but the durations, margin and corner radius are read
            // from the outer description's details. The margin step already lays the view out once
            // before the final updateLayout.
            this.highlightDetails = highlightDetails;
            this.setFadeDuration(description.getHighlightDetails().getEndWord());
            this.setMargin(description.getHighlightDetails().getStartChar());
            this.setCornerRadius(description.getHighlightDetails().getEndChar());
            this.setApparitionDuration(description.getHighlightDetails().getStartWord());
            this.updateLayout();
        }

        /**
         * Get the relative bounds in view coordinates system.
         *
         * @return the relativeBounds
         */
        public Constants.Rect getRelativeBounds() {
            return this.relativeBounds;
        }


		/*
         * (non-Javadoc)
		 * 
		 * @see
		 * android.view.animation.Animation.AnimationListener#onAnimationStart
		 * (android.view.animation.Animation)
		 */
        @Override
        public void onAnimationStart(Animation animation) {
        }


		/*
         * (non-Javadoc)
		 * 
		 * @see
		 * android.view.animation.Animation.AnimationListener#onAnimationEnd(
		 * android.view.animation.Animation)
		 */
        @Override
        public void onAnimationEnd(Animation animation) {
            // Hiding the view at the end of a fade lets startApparition run on it again. After an
            // apparition the view stays visible at peakAlpha.
            if (animation == this.fadeAnimation)
                this.setVisibility(INVISIBLE);

            this.animating = false;
        }

		/*
         * (non-Javadoc)
		 * 
		 * @see
		 * android.view.animation.Animation.AnimationListener#onAnimationRepeat
		 * (android.view.animation.Animation)
		 */
        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        /*
         * (non-Javadoc)
		 *
		 * @see android.view.View#onDraw(android.graphics.Canvas)
		 */
        @Override
        protected void onDraw(Canvas canvas) {
            // The corner radius scales with screenFitScale and with the outer element's
            // parentScale. A radius of 8 with fit 2 and parent 1.5 draws 24 pixels.
            super.onDraw(canvas);

            // Draw rect
            canvas.drawRoundRect(this.drawBounds, (float) (this.cornerRadius * this.screenFitScale * KaraokeLayoutElement.this.parentScale),
                    (float) (this.cornerRadius * this.screenFitScale * KaraokeLayoutElement.this.parentScale), paint);
        }

    }


}
