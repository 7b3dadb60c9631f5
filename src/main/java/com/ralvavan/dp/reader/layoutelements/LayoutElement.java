package com.ralvavan.dp.reader.layoutelements;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.BuildConfig;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.listener.LayoutElementListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentSettings;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ShapeAttributes;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LayoutPage;
import com.ralvavan.dp.reader.model.actions.AveActionStringValue;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.layoutmodel.LayoutModel;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ReaderEvents;
import com.ralvavan.easing.Easing;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler2;
import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.framework.utils.graphics.DebugDraw;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents a visual element on a {@link LayoutContainer}<br/>
 * It adapts a {@link LayoutElementDescription} to Android UI system
 */
@SuppressLint("NewApi")
abstract public class LayoutElement<T extends LayoutElementDescription> extends FrameLayout implements Animation.AnimationListener {
    /**
     * TAG used for logs.
     */
    private static String TAG = "LayoutElement";
    /**
     * The description associated to this {@link LayoutElement}
     */
    protected T description;
    /**
     * The {@link LayoutContainer} which contains this {@link LayoutElement}
     */
    protected LayoutContainer parentContainer;
    /**
     * The visible bounds of this {@link LayoutElement}
     */
    protected Constants.Rect visibleBounds;
    /**
     * The clipped bounds of the {@link LayoutElement}
     */
    protected Constants.Rect clippedBounds;
    /**
     * The current frame of this element
     */
    public Constants.Rect bounds;
    /**
     * The current scale provided by the {@link LayoutContainer}
     */
    protected double parentScale;
    /**
     * The current screen fit scale provided by the {@link LayoutContainer}
     */
    protected double screenFitScale;
    /**
     * Animation related to this {@link LayoutElement}. May be null.
     */
    protected AnimationMultiple animation;
    /**
     * User interactions related to the element are sent via this object to be processed
     */
    protected AveActionListener actionListener;
    /**
     * Handler to delay running commands from animation
     */
    protected Handler handler = SafeHandler.getInstance().createHandler();
    /**
     * Stroke paint for the borders of the element
     */
    private Paint borderPaint;
    /**
     * The rect of this element on the screen
     */
    private Constants.Rect rectInScreen;
    /**
     * The array for holding its location on the screen
     */
    private int[] screenLocation;
    /**
     * Action to execute when the user taps the element
     */
    private List<AveActionDescription> onTapActions = new ArrayList<AveActionDescription>();
    /**
     * Number of times the on tap actions should be executed
     */
    private int tapActionCount = 0;
    /**
     * Indicates that we have finished the display of the element
     */
    private boolean shown;
    /**
     * Indicates that the parallax effect is currently activated for this element
     */
    protected boolean parallaxActive = true;

    /**
     * Indicates that an other element is being displayed on top of this element
     */
    private boolean blockGesture;

    /**
     * The parallax offset that should be applied on this Element
     */
    private PointF parallaxOffset;

    /**
     * The ViewPropertyAnimator used to apply fadeIn/fadeOut
     */
    protected ViewPropertyAnimator runningAnimator = null;

    /**
     * Indicates that this element is displayed in fullscreen
     */
    private boolean inFullscreen = false;

    /**
     * Listener waiting for the end of the current animation
     */
    private AwaitingAnimationListener awaitingAnimationListener;

    /**
     * Set to true when the element is animated (ex: fadein, fadeout)
     */
    private boolean animating;

    /**
     * Indicates that this {@link LayoutElement} will uses animation.
     */
    private boolean animationsEnabled;

    /**
     * Runnable to start animations after a delay
     */
    Runnable startAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            animation.startAnimation();
        }
    };

    /**
     * Rect rounded from the original Bounds in order to correctly set the
     * layout and not having space between elements
     */
    protected Constants.Rect roundedBounds = new Constants.Rect();

    /**
     * Fades the element in
     */
    @SuppressLint("NewApi")
    Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // The fade runs for 300 ms from the current alpha, which hideRunnable has set to 0.
            animate().alpha(1.0F).setDuration(300L).setListener(null);
        }
    };

    /**
     * Makes the element transparent
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setAlpha(0.0F);
        }
    };

    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;

    public LayoutElement(Context context) {
        super(context);
        initialize();
    }

    /**
     * Do some common initializations
     */
    private void initialize() {
        screenLocation = new int[2];
        rectInScreen = new Constants.Rect();
        bounds = new Constants.Rect();
        parallaxOffset = new PointF();
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(ColorTools.randomColor());

        blockGesture = false;
        animationsEnabled = true;
        animating = false;

        createAnimations();

        if (BuildConfig.includeDebugFeature) {
            initDebugText();
        }
    }

    protected void createAnimations() {
        fadeOutAnimation = new AlphaAnimation(1f, 0f);
        // fillAfter keeps the final alpha once the 500 ms run ends. The end callback clears the
        // animation state.
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(this);

        fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setAnimationListener(this);
    }

    public T getLayoutElementDescription() {
        return description;
    }

    public void setLayoutContainerParent(LayoutContainer layoutContainer) {
        this.parentContainer = layoutContainer;
        // Layout is computed automatically only while bounds are still empty. Later container
        // changes need an explicit updateLayout.
        if (bounds.isEmpty()) {
            updateLayout();
        }
    }

    public LayoutContainer getLayoutContainerParent() {
        return this.parentContainer;
    }

    public Constants.Rect getBounds() {
        return bounds;
    }

    /**
     * @param bounds Updates the {@link #bounds} and applies them to the layout
     */
    public void setBounds(Constants.Rect bounds) {
        // Values are copied field by field, so the caller can reuse its rect afterwards.
        this.bounds.origin.x = bounds.origin.x;
        this.bounds.origin.y = bounds.origin.y;
        this.bounds.size.width = bounds.size.width;
        this.bounds.size.height = bounds.size.height;

        applyLayoutParams();
    }

    @SuppressWarnings({"unchecked"})
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        description = (T) layoutElementDescription;
        setLoadContentState(Status.LoadState.None);
        parentScale = 1;
        screenFitScale = 1;
        // The zero size with no gravity means only the margins set in applyLayoutParams place the
        // element.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, 0, Gravity.NO_GRAVITY);
        lp.setMargins(0, 0, 0, 0);

        setLayoutParams(lp);

        // The behavior settings travel in ShapeAttributes fields. Gravity is passed to the
        // animation, isEnabled means loop, isLocked means reversed, width selects easing, height
        // selects the fade mode, rotation gives the start delay, and isVisible means auto start.
        final ShapeAttributes shapeAttributes = description.getBehavior();
        if (shapeAttributes != null) {
            // Elements with a behavior animation skip the load fade, so the two never fight over
            // alpha. canFade checks this flag.
            disableAnimation();
            final float startValue = 0.0F;
            final float endValue = 1.0F;

            animation = new AnimationMultiple(startValue, endValue, shapeAttributes.getGravity());
            animation.setLoop(shapeAttributes.isEnabled());
            animation.setReversed(shapeAttributes.isLocked());
            animation.addAnimationMultipleListener(createAnimationListener(description));

            // Easing type: 1, 2 and 3 select an other easing than the default one
            Easing easing = Easing.DEFAULT;
            // Only 1, 2 and 3 change the easing; any other width keeps Easing.DEFAULT.
            if (shapeAttributes.getWidth() == 1) {
                easing = Easing.LINEAR;
            } else if (shapeAttributes.getWidth() == 2) {
                easing = Easing.EASE_IN_OUT;
            } else if (shapeAttributes.getWidth() == 3) {
                easing = Easing.EASE_OUT;
            }

            if (easing != null) {
                animation.setAnimationEasing(easing);
            }
        } else {
            // Let's force null the animation
            animation = null;
        }
    }

    public void startDelayedAnimation() {
        if (animation != null && animation != null) {
            final ShapeAttributes shapeAttributes = description.getBehavior();
            if (shapeAttributes != null) {
                handler.removeCallbacks(startAnimationRunnable);
                // Rotation is used as the delay in milliseconds. Earlier pending starts are
                // removed first, so repeated calls queue only one start.
                handler.postDelayed(startAnimationRunnable, shapeAttributes.getRotation());
            }
        }
    }

    public void resetAnimation() {
        if (animation != null) {
            handler.removeCallbacks(startAnimationRunnable);
            // The animation is only stopped and rewound once it has moved. A seek of 0 means it is
            // already at the start.
            if (animation.getSeek() > 0) {
                animation.stopAnimation();
                animation.seekToStart();
            }
        }
    }


    public void pauseAnimation() {
        if ((animation != null) && (animation.isAnimationRunning())) {
            animation.pauseAnimation();
        }
    }

    public boolean hasAnimation() {
        return (description != null) && (description.getBehavior() != null);
    }

    public AnimationMultiple.AnimationMultipleListener createAnimationListener(final LayoutElementDescription layoutElementDescription) {
        return new AnimationMultiple.AnimationMultipleListener() {
            private ShapeAttributes shapeAttributes = null;
            private PathMeasure pathMeasure;
            private Matrix matrix = new Matrix();
            private RectF startBounds = new RectF();
            private RectF transformedBounds = new RectF();
            private float[] posTan = new float[2];
            private int fadeMode = 0;
            private boolean initialized = false;

            {
                prepare();
            }

            private void prepare() {
                if (!initialized) {
                    shapeAttributes = layoutElementDescription.getBehavior();
                    fadeMode = shapeAttributes.getHeight();
                    // Start bounds are taken at scale 1 and computed once, because the matrix
                    // applies the current container scale on every frame.
                    Constants.Rect tempRect = computeBounds(layoutElementDescription, 1.);
                    copyToRectF(startBounds, tempRect);
                    if (shapeAttributes.getPath() != null) {
                        pathMeasure = new PathMeasure(shapeAttributes.getPath(), false);
                    }
                    initialized = true;
                }
            }

            @Override
            public void onAnimationMultipleStarted(Object anim) {
                prepare();
                onMultipleAnimationStarted();
            }

            public void copyToRectF(RectF rectF, Constants.Rect rect) {
                rectF.set((float) rect.origin.x, (float) rect.origin.y, (float) (rect.origin.x + rect.size.width), (float) (rect.origin.y + rect.size.height));
            }

            public void copyFromRectF(Constants.Rect rect, RectF rectF) {
                rect.origin.x = rectF.left;
                rect.origin.y = rectF.top;
                rect.size.width = rectF.width();
                rect.size.height = rectF.height();
            }

            @Override
            public void onAnimationMultipleEnded(Object anim) {
                onMultipleAnimationEnded();
            }

            @Override
            public void onAnimationMultipleChanged(Object anim, float[] progress) {
                float alpha = 1.0f;
                float value = progress[0];
                ShapeAttributes currentShape = shapeAttributes;
                try {
                    if (currentShape != null) {
                        matrix.reset();
                        final float posAlongPath = value * pathMeasure.getLength();
                        // Get the current point on the path
                        pathMeasure.getPosTan(posAlongPath, posTan, null);
                        // Then translate the current matrix to this point
                        matrix.postTranslate(posTan[0], posTan[1]);
                        // Then interpolate the scales
                        final float scaleX = 1.0f + (shapeAttributes.getAlpha() - 1.0f) * value;
                        final float scaleY = 1.0f + (shapeAttributes.getScale() - 1.0f) * value;
                        final float pivotX = posTan[0] + startBounds.width() * shapeAttributes.getPivotX() + startBounds.left;
                        final float pivotY = posTan[1] + startBounds.height() * shapeAttributes.getPivotY() + startBounds.top;
                        setPivotX(getWidth() * shapeAttributes.getPivotX());
                        setPivotY(getHeight() * shapeAttributes.getPivotY());

                        setScaleX(scaleX);
                        setScaleY(scaleY);

                        // Then finally scale
                        matrix.postScale((float) (screenFitScale * parentScale), (float) (screenFitScale * parentScale));
                        // Map rect to get transformed bounds
                        matrix.mapRect(transformedBounds, startBounds);
                        // And apply transformed bounds to the bounds
                        copyFromRectF(bounds, transformedBounds);
                        applyLayoutParams();
                        // A fade mode of 1 fades in with progress, 2 fades out, and any other
                        // value leaves alpha untouched.
                        if (Build.VERSION.SDK_INT > 11 && fadeMode != 0) {
                            if (fadeMode == 1) {
                                alpha = 1.0f * value;
                            } else if (fadeMode == 2) {
                                alpha = 1.0f + value * -1.0f;
                            }
                            setAlpha(alpha);
                            // Once alpha is positive a hidden element is made visible, so it shows
                            // up as it fades in.
                            if (alpha > 0) {
                                if (getVisibility() != View.VISIBLE) {
                                    setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onAnimationMultipleStopped(Object anim) {
            }
        };
    }

    /**
     * If the {@link LayoutElement} container size changes, we recompute the bounds.
     */
    public void updateLayout() {
        if (parentContainer != null) {
            parentScale = parentContainer.getScale();
            screenFitScale = parentContainer.getScreenFitScale();
        }
        //compute bounds
        Constants.Rect rectBackgroundBounds = computeBounds(description, parentScale * screenFitScale);

        // Priority is the computed frame first, then the description's named bounds. If both are
        // empty, the bounds stay as they were.
        if (!rectBackgroundBounds.isEmpty()) {
            setBounds(rectBackgroundBounds);
        } else if (!description.getBounds().isEmpty()) {
            //set named frames if provided and no absolute or relative frames are given
            Constants.Rect rect = new Constants.Rect();
            // Named bounds are copied so that scaling does not alter the description, then scaled
            // by screen density instead of the container scale.
            rect.set(description.getBounds());
            final double densityMultiplicator = (double) getResources().getConfiguration().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
            setBounds(rect.scale(densityMultiplicator));
        }

        updateRoundedBounds();

        onLayoutRefreshed();

        //Update animation or stop it if disabled
        if (animation != null) {
            final ShapeAttributes shapeAttributes = description.getBehavior();
            if (shapeAttributes != null) {
                // Auto-start animations are rewound to their first frame after each relayout, so
                // the element sits at its animated start position.
                if (shapeAttributes.isVisible()) {
                    animation.seekTo(0);
                }
            }
        }
    }

    protected void onLayoutRefreshed() {
    }

    ;

    /**
     * Computes the current element bounds considering the screen the scale provided by the container
     */
    private Constants.Rect computeBounds(LayoutElementDescription description, double scale) {
        Constants.Rect rect = new Constants.Rect();
        if (description != null) {
            Constants.Rect frame = description.getAbsoluteFrame();
            // Layout type 5 uses the frame relative to the parent container
            boolean normal = (getLayoutElementDescription() == null || getLayoutElementDescription().getPage() == null)
                    || !(getLayoutElementDescription().getPage() instanceof LayoutPage)
                    || ((LayoutPage) getLayoutElementDescription().getPage()).getKind() != 5;
            if (normal) {
                final Constants.Size pageSize = description.getPageSize();
                if (frame != null && pageSize != null) {
                    // Frame values are multiplied by the page size and the scale. A frame x of
                    // 0.25 on a 768-wide page at scale 2 gives 384.
                    rect.origin.x = frame.origin.x * pageSize.width * scale;
                    rect.origin.y = frame.origin.y * pageSize.height * scale;
                    rect.size.width = frame.size.width * pageSize.width * scale;
                    rect.size.height = frame.size.height * pageSize.height * scale;
                }
            } else if (parentContainer != null) {
                final Constants.Rect parentFrame = parentContainer.getBounds();
                rect.origin.x = frame.origin.x * parentFrame.size.width * scale;
                rect.origin.y = frame.origin.y * parentFrame.size.height * scale;
                rect.size.width = frame.size.width * parentFrame.size.width * scale;
                rect.size.height = frame.size.height * parentFrame.size.height * scale;
            }
        }
        return rect;
    }

    public abstract void onLoad();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onUnload();

    public abstract LayoutElementEventWellListener<?> getEventWellListener();

    public abstract void onStartShow();

    public abstract void onStartHide();


    public void setFactorScale(double factor) {
        // Bounds are multiplied in place, so calls compound: a factor of 2 applied twice gives 4
        // times the size.
        parentScale = (parentContainer != null) ? parentContainer.getScale() : 1.0;
        bounds.origin.x *= factor;
        bounds.origin.y *= factor;
        bounds.size.width *= factor;
        bounds.size.height *= factor;

        applyLayoutParams();
    }

    public double getParentScale() {
        return parentScale;
    }

    protected void updateRoundedBounds() {
        // Rect rounded from the original Bounds in order to correctly set the
        // size of the layout
        // to not having space between elements
        roundedBounds.origin.x = Math.round((float) bounds.origin.x);

        roundedBounds.origin.y = Math.round((float) bounds.origin.y);

        // The right edge is rounded and the origin subtracted, instead of rounding the width, so
        // neighbours that share an edge stay touching. With x 10.4 and width 20.4 the right edge
        // 30.8 rounds to 31, giving width 21. Rounding the width alone would give 20 and leave a
        // one-pixel gap before a neighbour at 31.
        roundedBounds.size.width = Math.round((float) (bounds.size.width + bounds.origin.x)) - roundedBounds.origin.x;
        roundedBounds.size.height = Math.round((float) (bounds.size.height + bounds.origin.y)) - roundedBounds.origin.y;
    }

    /**
     * Applies the {@link #bounds} to LayoutParams
     */
    public void applyLayoutParams() {
        updateRoundedBounds();

        int roundedX = (int) (roundedBounds.origin.x);
        int roundedY = (int) (roundedBounds.origin.y);

        // The cast to int truncates, so adding 0.5 rounds positive offsets to the nearest pixel,
        // for example 2.6 becomes 3.
        int left = roundedX + (int) (0.5f + parallaxOffset.x);
        int top = roundedY + (int) (0.5f + parallaxOffset.y);


        // The margins position the element inside its container
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.width = (int) (roundedBounds.size.width);
        lp.height = (int) (roundedBounds.size.height);
        lp.setMargins(left, top, 0, 0);

        requestLayout();
    }

    public void setVisibleBounds(Constants.Rect visibleBounds, Constants.Rect clippedBounds) {
        this.visibleBounds = visibleBounds;
        this.clippedBounds = clippedBounds;
    }

    /**
     * Checks if the current {@link LayoutElement} is located at its page
     * position
     *
     * @return True if the element is inside the parent container's page, False
     * otherwise
     */
    public boolean isWithinPage() {
        boolean within = true;
        // This needs a parent container. It returns true when the element spans the full page
        // height or the full page width.
        final Constants.Rect parentContainishun = parentContainer.getBounds();

        final Constants.Rect realPage = parentContainer.getBoundsWithoutPadding();
        realPage.origin.x = realPage.origin.x - parentContainer.getPageHorizontalPadding();
        realPage.origin.y = realPage.origin.y - parentContainer.getPageVerticalPadding();

        final Constants.Point2 thisOrigin = this.getBounds().origin;
        final Constants.Point2 pageOrigin = parentContainishun.origin;

        if (thisOrigin.y <= pageOrigin.y && thisOrigin.y + this.getBounds().size.height >= pageOrigin.y + realPage.size.height) {
            return within;
        } else if (thisOrigin.x <= pageOrigin.x && thisOrigin.x + this.getBounds().size.width >= pageOrigin.x + realPage.size.width) {
            return within;
        } else {
            return false;
        }
    }

    /*
     * Parallax
     */

    /**
     * @param isActive true if the parallax is activated for this element
     */
    public void setIsParallaxActive(boolean isActive) {
        this.parallaxActive = isActive;
    }

    /**
     * @return true if the parallax is activated for this element
     */
    public boolean getIsParallaxActive() {
        return parallaxActive;
    }

    /**
     * Update parallax offset. For normal position (not zoomed, double page...), We set the parallax to 0 Only the
     * layoutpproperties are set (if needed) We do nothing when the element is hidden.
     *
     * @param relativeX        the X scroll relative to the total scroll of this container
     * @param relativeY        the Y scroll relative to the total scroll of this container
     * @param originX          the left position of the page
     * @param originY          the top position of the page
     * @param pageWidth        the width of the page
     * @param pageHeight       the height of the page
     * @param leftToRight      True if the parallax shall be applied on a left to right progression
     * @param scrollOrientaton Indicates the orientation of the scroll
     */
    public void updateParallax(int relativeX, int relativeY, int originX, int originY, int pageWidth, int pageHeight, boolean leftToRight, LayoutContainer.ScrollDirection scrollOrientaton) {
        // early exit if either is currently hidden
        if (isWithinPage() || (getVisibility() == View.GONE) || (pageHeight == 0) || (pageWidth == 0) || (relativeX == 0 && relativeY == 0)) {

            // The offset is zeroed before being applied, so an offset left from an earlier scroll
            // does not linger.
            parallaxOffset.x = 0.0f;
            parallaxOffset.y = 0.0f;

            applyLayoutParams();
        } else { // Apply the parallax
            // This needs the container's page to be non-null. With no border or parallax off, the
            // previous offset is applied unchanged.
            final DocumentSettings.Border border = parentContainer.getPage().getEffect();
            if (this.parallaxActive && (border != null)) {
                applyParallax(border, relativeX, relativeY, originX, originY, pageWidth, pageHeight, leftToRight, scrollOrientaton);
            }

            applyLayoutParams();
        }
    }

    /**
     * Apply the parallax offset
     *
     * @param border           the border
     * @param relativeX        the X position relative to the total scroll of this container
     * @param relativeY        the Y position relative to the total scroll of this container
     * @param originX          the left position of the page
     * @param originY          the top position of the page
     * @param containerWidth   the width of the page
     * @param containerHeight  the height of the page
     * @param leftToRight      True if the parallax shall be applied on a left to right progression
     * @param scrollOrientaton Indicates the orientation of the scroll
     */
    protected void applyParallax(final DocumentSettings.Border border, int relativeX, int relativeY, int originX, int originY, int containerWidth, int containerHeight, boolean leftToRight, LayoutContainer.ScrollDirection scrollOrientaton) {
        final float w = border.getWidth();
        final DocumentSettings.BorderStyle borderStyle = border.getStyle();
        final double centerX = bounds.origin.x + (bounds.size.width / 2.0);
        final double centerY = bounds.origin.y + (bounds.size.height / 2.0);

        // With no style the previous offset is kept.
        if (borderStyle == null) {
            return;
        }

        switch (borderStyle) {
            case NONE: {
                if (parallaxOffset.x != 0.0f)
                    parallaxOffset.x = 0.0f;
                if (parallaxOffset.y != 0.0f)
                    parallaxOffset.y = 0.0f;
                break;
            }
            case DOUBLE: {
                // The offset grows with the element centre's distance from the page origin, in
                // half-page units. A centre 384 px in on a 768 page is 1.0; times a border of 10
                // and a relativeX of 3, that gives 30.
                final double dx = (centerX - originX) / (containerWidth / 2.0f) * w * Math.abs(relativeX);
                final double dy = (centerY - originY) / (containerHeight / 2.0f) * w * Math.abs(relativeY);
                parallaxOffset.set((float) dx, (float) dy);
                break;
            }
            case MULTIPLE: {
                final double dx = (centerX - originX) / (containerWidth / 2.0f) * w;
                final double dy = (centerY - originY) / (containerHeight / 2.0f) * w;

                // When the scroll is on one axis only, the other axis borrows progress from it. A
                // relativeX of 384 on a 768 width is 0.5, which gives 512 for a 1024 height. This
                // carries the shift to the page edge.
                if (relativeY == 0 && relativeX != 0) {
                    final float percent = Math.abs(relativeX / (float) containerWidth);
                    // make sure we go to the edge of the page
                    final int temp = Math.abs((int) (percent * containerHeight));
                    parallaxOffset.set((float) (dx * Math.abs(relativeX)), (float) (dy * temp));
                } else if (relativeX == 0 && relativeY != 0) {
                    final float percent = Math.abs(relativeY / (float) containerHeight);
                    // make sure we go to the edge of the page
                    final int temp = Math.abs((int) (percent * containerWidth));
                    parallaxOffset.set((float) (dx * temp), (float) (dy * Math.abs(relativeY)));
                } else {
                    parallaxOffset.set((float) (dx * Math.abs(relativeX)), (float) (dy * Math.abs(relativeY)));
                }

                break;
            }
            case SIMPLE: {
                double percentY = 0.0;
                double percentX = 0.0;

                if (scrollOrientaton == LayoutContainer.ScrollDirection.LEFT_TO_RIGHT) {
                    // Only the axis of the scroll direction gets a factor; the other stays 0. With
                    // left-to-right scrolling, a centre at 192 on a 768 width is 0.25. With a
                    // border of 20 that gives -5 per unit of relativeX.
                    percentX = centerX / containerWidth;
                } else if (scrollOrientaton == LayoutContainer.ScrollDirection.RIGHT_TO_LEFT) {
                    percentX = (containerWidth - centerX) / containerWidth;
                } else if (scrollOrientaton == LayoutContainer.ScrollDirection.TOP_TO_BOTTOM) {
                    percentY = centerY / containerHeight;
                } else if (scrollOrientaton == LayoutContainer.ScrollDirection.BOTTOM_TO_TOP) {
                    percentY = (containerHeight - centerY) / containerHeight;
                }

                // borderSize = w
                final double dx = percentX * -w;
                final double dy = percentY * -w;
                parallaxOffset.set((float) (dx * relativeX), (float) (dy * relativeY));
                break;
            }
        }
    }

    /*
     * Interactions with the button
     */

    /**
     * @return this Element's Rect in the phone
     */
    public Constants.Rect getRectInScreenPhone() {
        // The same rect instance is reused and returned on every call, so callers must copy it to
        // keep it. The size comes from the unrounded bounds.
        getLocationOnScreen(screenLocation);

        rectInScreen.origin.x = screenLocation[0];
        rectInScreen.origin.y = screenLocation[1];

        rectInScreen.size.width = bounds.size.width;
        rectInScreen.size.height = bounds.size.height;

        if (parentContainer != null) {
            parentContainer.getParentBoundsInScreenUpdate().intersectInto(rectInScreen);
        }

        return rectInScreen;
    }

    /**
     * @return true if the element is visible in the DigitalPub, that is not marked as hidden
     */
    public boolean getDPVisibility() {
        // Let's consider default value from itslef
        boolean agregatedVisibility = false;
        if (description != null) {
            agregatedVisibility = description.isEnabled();
        }

        LayoutElementIdStore idStore = LayoutElementIdStore.getInstance();
        if (description != null && idStore != null) {
            agregatedVisibility = idStore.getLayoutElementBoolean(description.getIdentifier(), "hidden", agregatedVisibility);

            // we try to agregate value if needed
            agregatedVisibility = idStore.getGroupBoolean(description.getTags(), "hidden", agregatedVisibility);
        }
        return (agregatedVisibility == true) ? false : true;
    }

    /**
     * Store the listener that receives the actions of this element.
     *
     * @param listener
     */
    public void setOnActionListener(AveActionListener listener) {
        actionListener = listener;
    }

    /**
     * @return Gets the action listener
     */
    public AveActionListener getAveActionListener() {
        return actionListener;
    }

    /**
     * Send an action to the assigned listener
     *
     * @param description
     */
    public void performAction(AveActionDescription description) {
        if (actionListener != null) {
            actionListener.onActionTriggered(this, description);
        }
    }

    /**
     * Send a bunch of actions to the assigned listener
     *
     * @param actions
     */
    public void performActions(List<AveActionDescription> actions) {
        if (actionListener != null) {
            actionListener.onActionsTriggered(this, actions);
        }
    }

    /**
     * Stores the hidden state of the element when its description requires it
     */
    protected boolean updateHiddenState() {
        // The hidden state is stored only when the description's isLocked is true, and the return
        // value reports whether it was stored. Any visibility other than VISIBLE is stored as
        // hidden.
        boolean shown = description.isLocked();

        if (shown) {
            boolean currentVisibility = (getVisibility() != View.VISIBLE);

            LayoutElementIdStore idStore = LayoutElementIdStore.getInstance();
            idStore.putLayoutElementValue(description.getIdentifier(), "hidden", Boolean.valueOf(currentVisibility));
        }
        return shown;
    }

    /**
     * Sets the visibility. A version of setVisibility(int) that sets alpha to 1.0f (if visible) or 0.0f (not visible).
     */
    public void setVisibilityWithAlpha(int visibility) {
        // Alpha is kept in step with visibility so a later fade starts from a consistent value.
        final float alpha = (visibility == VISIBLE) ? 1.0f : 0.0f;
        setAlpha(alpha);
        super.setVisibility(visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        // Every setVisibility call, including those from subclasses and animations, also resets
        // alpha.
        setVisibilityWithAlpha(visibility);
    }

    protected void refreshVisibility() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                setVisibilityWithAlpha(getDPVisibility() ? View.VISIBLE : View.INVISIBLE);
            }
        };
        // Visibility must change on the main thread, so other threads post the change. The
        // animation rewind below runs on the calling thread regardless.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }

        //Update animation or stop it if disabled
        final ShapeAttributes shapeAttributes = description.getBehavior();
        if (animation != null) {
            if (shapeAttributes != null) {
                if (shapeAttributes.isVisible()) {
                    animation.seekTo(0);
                }
            }
        }
    }

    public boolean isContentReady() {
        // Default implementation. Subclasses override it.
        return false;
    }

    /**
     * Whether the element shows still content; media elements override it with false.
     */
    public boolean isStatic() {
        return true;
    }

    /*
     * LAYOUTCONTAINER CALLS -----------------------------------------
     */

    public void show() {
        // The order is load start, then mark shown, then load finish. finishLoading starts delayed
        // behaviors and sends reset actions.
        startLoading();
        finishShowing();
        finishLoading();
    }

    public void onBeforeLoad() {
        // Default implementation
    }

    public void onAfterLoad() {
        // Default implementation
    }

    /**
     * Indicates that the element can't use or user animation. To be called on setLayoutElementDescription
     */
    public void disableAnimation() {
        animationsEnabled = false;
    }

    public void enableAnimation() {
        animationsEnabled = true;
    }

    private boolean canFade() {
        // Fades need API level 15 or higher, animations enabled, and the element not hidden.
        return (Build.VERSION.SDK_INT > 14) && animationsEnabled && getDPVisibility();
    }

    /**
     * Starts loading the element.
     */
    public void startLoading() {
        // Both runnables go through the same handler, so the hide runs before the fade-in.
        // canFade is checked again after onStartShow before posting the fade.
        if (canFade()) {
            handler.post(hideRunnable);
        }

        shown = false;
        setLoadContentState(Status.LoadState.Loading);

        refreshVisibility();

        onStartShow();
        if (canFade()) {
            handler.post(showRunnable);
        }
    }

    /**
     * Finishes loading the element.
     */
    public void finishLoading() {
        onLoad();

        if (description != null) {
            final ShapeAttributes shapeAttributes = description.getBehavior();
            if (shapeAttributes != null) {
                if (shapeAttributes.isVisible()) {
                    startDelayedAnimation();
                }
            }
        }

        // Each targeted "reset" action is sent again as a ResetActionDescription, with this
        // element as its source and the action's content id as its target. The action list must
        // not be null.
        List<AveActionDescription> actions = description.getActions();
        for (AveActionDescription action : actions) {
            if (action instanceof AveGenAction && action.getName() != null && action.getName().equals("reset")) {
                String who = action.getContentId();
                String me = description.getIdentifier();

                AveActionStringValue resetAction = new AveActionStringValue(me);
                resetAction.setContentId(who);
                performAction(resetAction);
            }
        }
    }

    /**
     * Pause the current element
     */
    public void pause() {
        pauseAnimation();
        onPause();
    }

    /**
     * Marks the element as shown.
     */
    public void finishShowing() {
        shown = true;

        refreshVisibility();
        onStartHide();

        // The element type is handed to setCompletionListener once, on the handler, then cleared
        // so later calls do not apply it again.
        if (description.getElementType() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setCompletionListener(description.getElementType());
                    description.setElementType((LayoutModel) null);
                }
            });
        }
    }

    /**
     * Hides the element and stops its animations.
     */
    public void hide() {
        shown = false;
        updateHiddenState();

        // Cancelling fires the fade's cancel callback, which snaps alpha and visibility to their
        // final values before the animation is stopped.
        if (runningAnimator != null) {
            runningAnimator.cancel();
        }

        //Stop any running animation
        resetAnimation();
        clearAnimation();

        onStop();
    }

    /**
     * Restore the element to its initial state
     */
    public void unload() {
        shown = false;
        setLoadContentState(Status.LoadState.None);
        // Only the pending fade-in is dropped here.
        handler.removeCallbacks(showRunnable);
        onUnload();
    }

    /**
     * Get the current content index.
     */
    public int getContentIndex() {
        Log.w(TAG, "getContentIndex is not implemented in this LayoutElement.");
        return -1;
    }

    /**
     * Changes the current content
     */
    @CallSuper
    public void changeContentIndex(int index) {
        int currentIndex = getContentIndex();

        // The event is sent only for a real change, with the old and new index in that order.
        if ((getContext() instanceof AVEReaderContext) && (currentIndex != index)) {

            // Notify the content change
            ReaderEvents.dispatchForElement((AVEReaderContext) getContext(), 1053, getLayoutElementDescription(), new Object[]{currentIndex, index});
        }
    }

    @CallSuper
    public void onEnter() {
        // nothing
    }

    @CallSuper
    public void onExit() {
        // nothing
    }

    /**
     * Overriden by subclasses in order to perform the fullscreen logic
     */
    public void launchFullscreen() {
        Log.w(TAG, "Warning : request for fullscreen on a wrong LayoutElement !");
        Log.w(TAG, "launchFullScrenActivity not implemented for : " + this.getClass().getName());
    }

    /**
     * ****************************************************************************************************************
     * Animation
     * ****************************************************************************************************************
     */

    /**
     * Animate the View transparency and then set the visibility value
     *
     * @param visibility The new View visibility
     */
    public void setVisibilityWithAnimation(int visibility) {
        animateVisibility(visibility, 500);
    }

    public void animateVisibility(final int visibility, long duration) {
        if (visibility == View.VISIBLE) {
            runningAnimator = animate().alpha(1f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The fade-in uses super.setVisibility on purpose: the overridden
                    // setVisibility would jump alpha straight to 1 and the fade would show
                    // nothing.
                    LayoutElement.super.setVisibility(VISIBLE);
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animating = false;
                    clearAnimationState();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    animating = false;
                    setAlpha(1);
                    clearAnimationState();
                }
            });
        } else {
            runningAnimator = animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animating = false;
                    // This goes through the override, so alpha is also forced to 0 along with
                    // INVISIBLE.
                    setVisibility(INVISIBLE);
                    clearAnimationState();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    animating = false;
                    setAlpha(0);
                    setVisibility(INVISIBLE);
                    clearAnimationState();
                }
            });
        }
    }

    public void cancelAnimation() {
        clearAnimation();
        animating = false;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        clearAnimationState();
    }

    private void clearAnimationState() {
        // The view animation is cleared unless an awaiting listener is set and already done. A
        // pending listener that is not done runs once and is then dropped.
        if (awaitingAnimationListener == null || !awaitingAnimationListener.isDone()) {
            clearAnimation();
        }

        if (getAwaitingAnimationListener() != null && !awaitingAnimationListener.isDone()) {
            awaitingAnimationListener.run();
            awaitingAnimationListener = null;
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /*
     * @ EVENT LISTENER  ----------------------------
	 */
    public void handleEvent(final LayoutElementListener event) {
        // Implementation not needed for most LayoutElement. Should be implemented in a subclass when needed.
    }

    /**
     * Called when the behavior animation starts.
     */
    protected void onMultipleAnimationStarted() {

    }

    /**
     * Called when the behavior animation ends.
     */
    protected void onMultipleAnimationEnded() {

    }

    /**
     * This interface will run when the current {@link AnimationMultiple}, if any, will end.
     *
     * @see #setAwaitingAnimationListener(AwaitingAnimationListener)
     * @see #getAwaitingAnimationListener()
     */
    public static interface AwaitingAnimationListener {
        /**
         * This runs once when the current animation ends, unless isDone already reports true.
         */
        void run();

        boolean isDone();
    }

	/*
     * @ SETTERS AND GETTERS ------------------------------
	 */

    /**
     * Sets an {@link AwaitingAnimationListener} that will perform a certain runnable when the
     * {@link AnimationMultiple} used on this container ends.
     *
     * @param awaitingAnimationListener
     */
    public void setAwaitingAnimationListener(AwaitingAnimationListener awaitingAnimationListener) {
        this.awaitingAnimationListener = awaitingAnimationListener;
    }

    /**
     * Gets the current {@link AwaitingAnimationListener} used to wait for the current
     * {@link AnimationMultiple} to end. If its null, then there are two
     * possible reasons:
     * <ol>
     * <li>The current animation is finished</li>
     * <li>No listener has been set</li>
     * </ol>
     *
     * @return The current {@link AwaitingAnimationListener} used, if any.
     */
    public AwaitingAnimationListener getAwaitingAnimationListener() {
        return awaitingAnimationListener;
    }

    /**
     * A state of None resets the load time, and Loaded records it. description must be non-null.
     */
    protected synchronized void setLoadContentState(Status.LoadState loadContentState) {
        if (loadContentState == Status.LoadState.Loaded) {
            recordLoadTime();
        } else if (loadContentState == Status.LoadState.None) {
            description.getState().setMemory(0L);
        }

        description.getState().setLoadState(loadContentState);
    }

    public boolean isDisplayed() {
        return shown;
    }


    /**
     * When the element is covered by an other layerViewElement (ex: sliding panel) we don't want to get interactions listener
     *
     * @return Got the current blockGesture value
     */
    public boolean isBlockGesture() {
        return blockGesture;
    }


    /**
     * @param blockGesture set the blockGesture
     */
    public void setBlockGesture(boolean blockGesture) {
        this.blockGesture = blockGesture;
    }

    public LayoutModel getCompletionListener() {
        return null;
    }

    public void setCompletionListener(LayoutModel completionListener) {

    }

    public Bitmap drawToBitmap(Bitmap bitmap, int maxSize) {
        if ((bitmap == null) || (bitmap.isRecycled())) {
            // Each side is capped at maxSize and each axis is scaled separately to fit the whole
            // view, so a 1024 x 600 view at 512 scales by 0.5 and about 0.853. Bitmap.createBitmap
            // throws when the view has zero width or height. A reused bitmap keeps its own size.
            bitmap = Bitmap.createBitmap(Math.min(maxSize, getWidth()), Math.min(maxSize, getHeight()), Bitmap.Config.ARGB_8888);
        } else {
            bitmap.eraseColor(Color.TRANSPARENT);
        }

        final Canvas canvas = new Canvas(bitmap);
        // scale the bitmap to match the aspect ratio
        final float scaleX = bitmap.getWidth() / (float) getWidth();
        final float scaleY = bitmap.getHeight() / (float) getHeight();
        canvas.scale(scaleX, scaleY);
        // Drawing is enabled only for this call so that draw() paints the element, and it is
        // switched back to not drawing afterwards.
        setWillNotDraw(false);
        draw(canvas);
        setWillNotDraw(true);

        return bitmap;
    }

    public Bitmap drawToBitmap(Bitmap bitmap) {
        return drawToBitmap(bitmap, 512);
    }

    protected synchronized void recordLoadTime() {
        if (BuildConfig.experimentalFeatures) {
            final long loadTime = getLoadTime();
            description.getState().setMemory(loadTime);
        }
    }

    protected long getLoadTime() {
        return 0;
    }

    protected void postFullscreenEvent() {
        // inform the listener of the event
        EventBus.getInstance().dispatch(new EventHandler2<FullscreenLEActivity.ElementListener, LayoutElement<?>>(FullscreenLEActivity.ElementListener.class) {
            @Override
            public void handle(FullscreenLEActivity.ElementListener listener, LayoutElement<?> element) {
                listener.onElement(element);
            }
        }, this);
    }

    protected void openFullscreen() {
        // In fullscreen mode the context is expected to be an Activity, which is finished to close
        // fullscreen.
        if (inFullscreen) {
            // if we are already in fullscreen mode, close the fullscreen activity
            ((Activity) getContext()).finish();
        } else {
            if (getContext() instanceof AVEReaderContext) {
                ReaderEvents.dispatchForElement((AVEReaderContext) getContext(), 1051, getLayoutElementDescription(), new Object[]{});
            }

            postFullscreenEvent();
        }
    }

    public void setInFullscreen(boolean inFullscreen) {
        this.inFullscreen = inFullscreen;
    }

    /**
     * Method allowing the UIContext to know what are the actions that should be triggered by this {@link LayoutElement} when the user interacts with it
     *
     * @param actions
     */
    public void setTapActions(AveActionDescription actions) {
        // Anything other than TapActionsDescription is ignored and the previous actions are kept.
        if (actions instanceof AveActionSetTapActions) {
            final AveActionSetTapActions tapActions = (AveActionSetTapActions) actions;
            onTapActions = tapActions.getActions();
            tapActionCount = tapActions.getRepeatCount();
        }
    }

    /**
     * @return the onTapActions
     */
    @SuppressWarnings("JavaDoc")
    public List<AveActionDescription> getOnTapActions() {
        return onTapActions;
    }

    /**
     * @return the number of times actions should be executed
     */
    public int getNumberOfTimesOnTapActionsShouldBeExecuted() {
        return tapActionCount;
    }

    public void decrementTapActions() {
        // There is no lower bound here; callers decide when the count is used up.
        tapActionCount--;
    }

    /**
     * Returns the location of this element inside the document's structure.
     *
     * @return The location of this element inside the document's structure.
     */
    public PagePositionLocation getLocation() {
        // The description must have a page.
        return description.getPage().getPositionLocation();
    }

    /**
     * Paint used to draw element data on screen for debugging purpose.
     */
    protected Paint debugPaint = new Paint();

    /**
     * Text size for debug paint, in pixels.
     */
    protected int debugTextSize = -1;

    /**
     * Initialize the paint for debug text.
     */
    void initDebugText() {
        // 10dp text
        debugTextSize = DensityUtils.dpToPx(10);
        debugPaint.setTextSize(debugTextSize);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (BuildConfig.includeDebugFeature) {
            // Draw the overlay
            debugPaint.setColor(getDebugOverlayColor());
            DebugDraw.drawDebugRect(canvas, 0, 0, getWidth(), getHeight(), debugPaint);

            // Firsst line of debug text.
            final int debugDeltaY = debugTextSize;
            int debugTextY = debugDeltaY;

            if (description != null) {
                debugPaint.setColor(getDebugTextColor());
                DebugDraw.drawOutlinedText(canvas, String.format("ID: %s", description.getIdentifier()), 0, debugTextY, debugPaint);
                debugTextY += debugDeltaY;

                DebugDraw.drawOutlinedText(canvas, String.format("Type: %s", description.getClass().getSimpleName()), 0, debugTextY, debugPaint);
            } else {
                debugPaint.setColor(Color.RED);
                DebugDraw.drawOutlinedText(canvas, "No bound desc???", 0, debugTextY, debugPaint);
            }

            // The dimensions always go on the third line
            DebugDraw.drawOutlinedText(canvas, "Dim: " + getWidth() + " * " + getHeight(), 0, debugDeltaY + debugTextSize * 2, debugPaint);
        }
    }

    /**
     * Gets the vertical offset for using other lines of debug text than the first one.
     *
     * @return
     */
    protected int getDebugTextOffset() {
        // Four text heights is the line after the three drawn in dispatchDraw.
        return 4 * debugTextSize;
    }

    /**
     * Gets the debug overlay color, @see {@link android.graphics.Paint#setColor(int)}.
     *
     * @return The debug overlay color
     */
    protected int getDebugOverlayColor() {
        // An alpha of 0x11 is about 7% opacity.
        return 0x11FF0000;
    }

    /**
     * Gets the debug text color, @see {@link android.graphics.Paint#setColor(int)}.
     *
     * @return The debug text color
     */
    protected int getDebugTextColor() {
        return Color.GREEN;
    }

    /**
     * Fill the given map with debugging information specified by key (field name) & value (field value).
     * Subclass should override this method to provide additional data.
     *
     * @param map The field/value map to fill. Never null.
     */
    public void fillDebugInfo(Map<String, Object> map) {
        // show/hide
        map.put("visible", getVisibility() == View.VISIBLE);
        // size
        map.put("size", String.valueOf(getWidth()) + " * " + getHeight());
        // description
        map.put("model", description);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // map of debtg field -> value
        final Map<String, Object> debugValues = new HashMap<String, Object>();
        // HashMap order is unspecified, so the order of fields in the output can vary.
        fillDebugInfo(debugValues);

        // append the class name (and attached id) followed by field/value
        builder.append('[');
        builder.append(getClass().getSimpleName());
        builder.append('@');
        builder.append(Integer.toHexString(hashCode()));
        for (Map.Entry<String, Object> entry : debugValues.entrySet()) {
            builder.append(", ");
            builder.append(entry.getKey());
            builder.append(" = ");
            builder.append(entry.getValue());
        }
        // close the bracket
        builder.append(']');

        return builder.toString();
    }

}
