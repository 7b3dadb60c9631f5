/*
 * Animates a LayoutContainer's position, scale, focus and bottom offset through seven
 * AnimationMultiple instances and writes each frame back into the container. Fling, swipe, move,
 * ensure-visible and snap-back requests start position animations whose frames the private
 * animationListener applies. The zoom and animateTo methods compute a clamped scroll target and
 * run a three-channel transform animation, whose events come to this object's own listener
 * methods. Both paths forward start, change and end to the one listener set through setListener,
 * and each end or stop calls endTransform and posts finish and page-index events on the EventBus.
 * The shared scrolling flag is raised when a transform starts and lowered when a move, scale,
 * focus, bottom offset or transform animation finishes.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.easing.Easing;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;
import com.ralvavan.utils.AnimationMultiple;

/**
 * Implements AnimationMultipleListener only for transformAnimation, which registers this object in
 * the constructor; the other six animations report to animationListener instead.
 */
public class LayoutContainerAnimManager implements AnimationMultiple.AnimationMultipleListener {

    /**
     * Owner whose bounds origin, scale, focus and bottom offset are written on each frame; no
     * position is cached here, so every animation start reads the current one from the container.
     */
    private LayoutContainer container;

    /**
     * Fling animation; its frames go through the same position branch as moveAnimation and
     * swipeAnimation, but its end skips onMoveFinished and leaves scrolling unchanged.
     */
    private AnimationMultiple pageAnimation;
    private AnimationMultiple swipeAnimation;
    private AnimationMultiple moveAnimation;
    private AnimationMultiple scaleAnimation;
    private AnimationMultiple focusAnimation;
    private AnimationMultiple transformAnimation;
    private AnimationMultiple bottomOffsetAnimation;

    /**
     * Shared x, y, scale buffers for the transform animation, refilled by animateTo and
     * animateToWithDuration before each start.
     */
    private float[] startValues;
    private float[] endValues;
    private float[] deltaValues;

    /**
     * Single external listener slot; setListener replaces it, so snapBackIntoBounds installing
     * finishListener drops whatever listener was set before.
     */
    private AnimationMultiple.AnimationMultipleListener listener;

    /**
     * While true, position frames from the page, move and swipe animations skip
     * container.onScrollChanged.
     */
    private boolean scrolling;

    /**
     * ln 0.75 / ln 0.9 is about 2.73; fling uses it so duration grows as speed to the power 1/1.73
     * and distance as speed to the power 2.73/1.73.
     */
    private static float flingExponent = (float)(Math.log(0.75) / Math.log(0.9));
    /**
     * With flingFactor, a speed of 800 / 0.4 = 2000 gives l = 0 in fling, which yields exactly
     * 1000 ms and 800 distance units.
     */
    private static float flingDistanceBase = 800;
    private static float flingFactor = .4f;

    /**
     * pageAnimation alone gets the fling easing; transformAnimation alone reports to this object
     * rather than to animationListener.
     */
    public LayoutContainerAnimManager(LayoutContainer aOwner) {
        container = aOwner;
        listener = null;
        scrolling = false;

        pageAnimation = new AnimationMultiple();
        pageAnimation.setAnimationEasing(Easing.FLING_EASING);
        pageAnimation.addAnimationMultipleListener(animationListener);

        swipeAnimation = new AnimationMultiple();
        swipeAnimation.setAnimationEasing(Easing.STANDARD_EASING);
        swipeAnimation.addAnimationMultipleListener(animationListener);

        moveAnimation = new AnimationMultiple();
        moveAnimation.setAnimationEasing(Easing.STANDARD_EASING);
        moveAnimation.addAnimationMultipleListener(animationListener);

        scaleAnimation = new AnimationMultiple();
        scaleAnimation.setAnimationEasing(Easing.STANDARD_EASING);
        scaleAnimation.addAnimationMultipleListener(animationListener);


        focusAnimation = new AnimationMultiple();
        focusAnimation.setAnimationEasing(Easing.STANDARD_EASING);
        focusAnimation.addAnimationMultipleListener(animationListener);

        bottomOffsetAnimation = new AnimationMultiple();
        bottomOffsetAnimation.setAnimationEasing(Easing.STANDARD_EASING);
        bottomOffsetAnimation.addAnimationMultipleListener(animationListener);

        transformAnimation = new AnimationMultiple();
        transformAnimation.addAnimationMultipleListener(this);
        transformAnimation.setAnimationEasing(Easing.STANDARD_EASING);

        // Three channels: bounds origin x, origin y and scale, matching how
        // onAnimationMultipleChanged reads values[0], values[1] and values[2].
        startValues = new float[3];
        endValues = new float[3];
        deltaValues = new float[3];
    }

    /**
     * True while the page, swipe, move, scale, bottom offset or transform animation runs;
     * snapBackIntoBounds uses it to avoid starting a snap over another animation.
     */
    public boolean isAnimating() {
        return pageAnimation.isAnimationRunning() ||
               swipeAnimation.isAnimationRunning() ||
               moveAnimation.isAnimationRunning() ||
               scaleAnimation.isAnimationRunning() ||
               bottomOffsetAnimation.isAnimationRunning() ||
               transformAnimation.isAnimationRunning();
    }

    /**
     * Animates the bottom offset back to 0 over 750 ms and does nothing when it is already 0; the
     * y channel just repeats the x values because only values[0] is read for this animation.
     */
    public void resetBottomOffset() {
        if (container.getBottomOffset() != 0) {
            stopBottomOffsetAnimation();
            bottomOffsetAnimation.startAnimation(container.getBottomOffset(), 0, container.getBottomOffset(), 0, 750);

        }
    }

    public void stopBottomOffsetAnimation() {
        if (bottomOffsetAnimation.isAnimationRunning()) {
            bottomOffsetAnimation.stopAnimation();
        }
    }

    /**
     * Turns a fling velocity into a decelerating pageAnimation. Example: velocity (1200, 1600) has
     * speed 2000, so l = ln(0.4 * 2000 / 800) = 0, time = 1000 ms, distance = 800, direction (0.6,
     * 0.8), ending 480 right and 640 down of the current origin. A zero velocity gives ln 0 =
     * minus infinity, so time and distance both become 0.
     */
    public void fling(float x, float y) {
        // A running fling is stopped first so the new one starts from the current origin.
        stopPageAnimation();
        // Duration and distance of a decelerating movement, both derived from the velocity.
        float jice = (float) Math.sqrt(x*x + y*y);
        double l = Math.log(flingFactor*jice/flingDistanceBase);
        int time = (int) (1000.0 * Math.exp(l / (flingExponent - 1.0)));
        // For zero speed the direction falls back to (1, 1); distance is then 0, so the target
        // equals the origin.
        float flingX = jice == 0 ? 1 : x / jice;
        float flingY = jice == 0 ? 1 : y / jice;
        int distance = (int) (flingDistanceBase * Math.exp( l * (flingExponent / (flingExponent - 1.0))));
        Constants.Rect bounds = container.getBounds();
        int finalX = (int) (bounds.origin.x + Math.round(flingX * distance));
        int finalY = (int) (Math.round(flingY * distance) + bounds.origin.y);
        Page pageModel = container.getPageModel();
        // The cast and the get below need the model to be a non-empty Spread, which this condition
        // checks before anything else.
        if (pageModel instanceof Spread && !((Spread)pageModel).getPages().isEmpty() && !container.isFreeScroll() && container.isPageSnapEnabled()) {
            // keep the fling within the current page of the spread
            int pageIndex = container.getCurrentPageIndexInSpread();
            Page page = ((Spread) pageModel).getPages().get(pageIndex);
            double screenFitScale = container.getScreenFitScale();
            double width = page.getSize().width * screenFitScale * container.getScale();
            double widthUpTo = ((Spread) pageModel).computeWidthUpTo(pageIndex);
            Constants.Rect parentBounds = container.getParentBounds();
            // Content x of the page's left edge at the current scale; an origin of -left puts that
            // edge at the viewport's left side.
            double left = widthUpTo * (screenFitScale * container.getScale());
            // Clamps finalX between -left and the origin where the page's right edge, less one
            // unit, meets the viewport's right edge; Math.max is applied last, so for a page
            // narrower than the viewport the right-edge limit wins.
            int maxScroll = Math.max(Math.min(finalX, (int) -left), (int) -Math.round(left + width - parentBounds.size.width - 1.0));
            // Duration shrinks in proportion to the shortened distance, never below 200 ms.
            // Example: a 1000 ms fling from x 0 to -800 clamped at -400 runs 1000 * 400 / 800 =
            // 500 ms.
            time = Math.max( (int) (time*Math.abs(bounds.origin.x-maxScroll)/Math.abs(bounds.origin.x-finalX)), 200);

            finalX = maxScroll;
        }
        // Y keeps the unclamped fling target even when x was clamped to the page.
        pageAnimation.startAnimation((float)bounds.origin.x, finalX, (float)bounds.origin.y, finalY, time);
    }

    public void stopPageAnimation() {
        if (pageAnimation.isAnimationRunning()) {
            pageAnimation.stopAnimation();
        }
    }

    /**
     * Picks the page to snap to and scrolls horizontally so it lines up with the viewport; y never
     * changes. The model is cast to Spread without a check, so this needs a Spread model. Nothing
     * happens while a swipe is already running.
     */
    public void swipeToPage(float velocityX, float velocityY, ITouchEventWell.Direction direction) {
        if (!swipeAnimation.isAnimationRunning()) {
            int page = container.getCurrentPageIndexInSpread();
            int index = page;
            Page pageModel = container.getPageModel();
            int nbPages = ((Spread) pageModel).getPages().size();
            boolean rightAdjust = false;
            double magnification = container.getScreenFitScale();
            Constants.Rect bounds = container.getBounds();
            Constants.Rect parentBounds = container.getParentBounds();

            if (velocityX == 0 && velocityY == 0) { // velocity has priority, only used in case of snapping

                // Without velocity the direction picks the neighbour: Left goes to the next page,
                // Right to the previous one aligned on its right edge.
                int ind = page;
                if (direction == ITouchEventWell.Direction.Left) {
                    ind = page + 1;
                } else if (direction == ITouchEventWell.Direction.Right) {
                    ind = page - 1;
                    rightAdjust = true;
                }

                index = Math.max(Math.min(ind, nbPages - 1), 0); // normalize the index in [0, nbPages[
                // The absolute value of origin.x + left below is how far the target page's left
                // edge sits from the viewport's left edge.
                double pageWidth = ((Spread) pageModel).getPages().get(index).getSize().width * magnification * container.getScale();
                double left = ((Spread) pageModel).computeWidthUpTo(index) * magnification;

                // If the target page is wider than the screen and its left edge sits less than
                // half a screen from the viewport's left edge, the swipe goes to the target
                // page.
                if (pageWidth > parentBounds.size.width && Math.abs(bounds.origin.x + left) < parentBounds.size.width / 2.0) { // page wider than screen
                    rightAdjust = false; // keep the target index, aligned on its left edge
                } else if (pageWidth < parentBounds.size.width) { // page smaller than screen
                    if (rightAdjust && Math.abs(bounds.origin.x + left) > pageWidth / 2.0) {
                        index = page;
                        rightAdjust = false;
                    } else if (!rightAdjust && parentBounds.size.width - Math.abs(left + bounds.origin.x) < pageWidth / 2.0) {
                        index = page;
                        rightAdjust = true;
                    }
                } else {
                    index = page;
                }
            } else {
                // A horizontal speed above 700 either way moves one page: positive goes back,
                // right-aligned, negative goes forward; anything slower keeps the current page
                // with rightAdjust false.
                if (velocityX > 700) {
                    index = page - 1;
                    rightAdjust = true;
                } else if (velocityX < -700) {
                    index = page + 1;
                    rightAdjust = false;
                }
            }

            index = Math.max(Math.min(index, nbPages - 1), 0); // normalize the index in [0, nbPages[
            double left = ((Spread) pageModel).computeWidthUpTo(index) * magnification;
            if (rightAdjust) { // adjust for pages larger than screen, in which case we want the right border of destination page and screen match
                // Example: a 1500-wide page on a 1000-wide screen with left 3000 gives left 3500,
                // so origin -3500 shows 3500 to 4500 and the page's right edge meets the screen's.
                double width = magnification * ((Spread) pageModel).getPages().get(index).getSize().width;
                if (width > parentBounds.size.width)
                    left = left + width - parentBounds.size.width;
            }

            Constants.PageDisplay mode = container.getPageDisplayMode();
            // This tests whether the destination page is the last one.
            if ((mode == Constants.PageDisplay.PageDisplaySmartFit || mode == Constants.PageDisplay.PageDisplaySmartFitCenter) && ((Spread) pageModel).getPages().size() - 1 == index) { // add the left padding when on the last page of the spread
                left += container.getPaddingLeft();
            }
            // Duration is the distance's share of the content width times 1000: with width 4000 a
            // 1000-unit move takes 250 ms, and a zero distance gives 0 ms.
            int time = (int)(1000*( Math.abs(-left - bounds.origin.x)/bounds.size.width)); // animation duration

            swipeAnimation.startAnimation((float)bounds.origin.x, (float)(-left), (float)bounds.origin.y, (float)bounds.origin.y, time);
        }
    }

    public void stopSwipeAnimation() {
        if (swipeAnimation.isAnimationRunning()) {
            swipeAnimation.stopAnimation();
        }
    }

    /**
     * Fixed 750 ms, stopping only an earlier move; a running transform keeps going, unlike
     * moveToWithDuration which stops it too.
     */
    public void moveTo(float destinationX, float destinationY) {
        stopMoveAnimation();
        Constants.Rect bounds = container.getBounds();
        moveAnimation.startAnimation((float)bounds.origin.x, destinationX, (float)bounds.origin.y, destinationY, 750);
    }

    public void moveToWithDuration(float destinationX, float destinationY, int duration) {
        stopMoveAnimation();
        stopZoomAnimation();
        Constants.Rect bounds = container.getBounds();
        moveAnimation.startAnimation((float)bounds.origin.x, destinationX, (float)bounds.origin.y, destinationY, duration);
    }

    /**
     * Moves the content, at its scale, just enough for the rect (in content coordinates) to be in
     * the parent's view; nothing moves when it already is.
     */
    public void ensureVisible(Constants.Rect rect) {
        Constants.Rect bounds = container.getBounds();
        Constants.Rect parentBounds = container.getParentBounds();
        // Example: viewport width 1000, origin.x 0, rect x 1200 width 100: max(0, -1200) = 0, then
        // min(0, 1000 - 1300) = -300, so the content shifts 300 left and the rect's right edge
        // meets the viewport's. For a rect wider than the viewport the min wins, aligning its
        // right edge.
        double x = Math.min(Math.max(bounds.origin.x, -rect.origin.x), parentBounds.size.width - rect.origin.x - rect.size.width);
        double y = Math.min(Math.max(bounds.origin.y, -rect.origin.y), parentBounds.size.height - rect.origin.y - rect.size.height);
        if (x != bounds.origin.x || y != bounds.origin.y) {
            moveTo((float) x, (float) y);
        }
    }

    public void stopMoveAnimation() {
        if (moveAnimation.isAnimationRunning()) {
            moveAnimation.stopAnimation();
        }
    }

    /**
     * Passes sameLayer true, so the factor is capped at the container's zoom maximum.
     */
    public void zoomToRect(Constants.Rect rectToZoom, double factor) {
        zoomToRect(rectToZoom, factor, true);
    }

    /**
     * The crop rect is computed with the factor as passed, before the clamp below; only the
     * animation target uses the clamped value.
     */
    public void zoomToRect(Constants.Rect rectToZoom, double factor, boolean sameLayer) {
        Constants.Rect cropRect = container.computeCropRect(rectToZoom, factor, sameLayer);
        Constants.Rect parentBounds = container.getParentBounds();
        // The upper cap applies only on the same layer; otherwise a factor above the maximum
        // passes unchanged and only values below 1 are raised to 1.
        if (sameLayer && factor > container.getZoomMax()) {
            factor = container.getZoomMax();
        } else if (factor < 1) {
            factor = 1;
        }

        // The crop rect stays set during the transform and is cleared by onAnimationMultipleEnded,
        // but not by onAnimationMultipleStopped.
        container.setCropRect(cropRect);

        // Centres the crop rect in the parent: with parent width 1000 and a crop at x 600, width
        // 200, x becomes -(600 - 400) = -200, moving the crop to 400..600 on screen.
        animateTo(-(cropRect.origin.x - (parentBounds.size.width - cropRect.size.width)/2.0),
                -(cropRect.origin.y - (parentBounds.size.height - cropRect.size.height)/2.0),
                factor, true);
    }

    /**
     * Starts a 750 ms transform from the current origin and scale to a target limited by
     * computeScrollTarget; normalize is forwarded unchanged.
     */
    public void animateTo(double tx, double ty, double sc, boolean normalize) {

        container.beginTransform();

        // The target is computed before stopZoomAnimation, so it uses whatever scale a running
        // transform has reached at this moment.
        Constants.Point2 scroll = computeScrollTarget(tx, ty, sc, normalize);
        stopZoomAnimation();
        // Only this variant calls prepareZoom; animateToWithDuration skips it.
        container.prepareZoom();
        Constants.Rect bounds = container.getBounds();
        double scale = container.getScale();
        startValues[0] = (float) bounds.origin.x;
        startValues[1] = (float) bounds.origin.y;
        startValues[2] = (float) scale;
        endValues[0] = (float) scroll.x;
        endValues[1] = (float) scroll.y;
        endValues[2] = (float) sc;
        // Raised before the start so position frames from other animations skip onScrollChanged
        // while the transform runs.
        scrolling = true;
        container.prepareTransform(bounds.origin.x, bounds.origin.y, scroll.x, scroll.y, scale, sc);
        transformAnimation.startAnimation(startValues, endValues, deltaValues, 750);
    }

    /**
     * rectToZoom is in fractions of the original size: each coordinate is multiplied by the
     * original width or height first. Example: width 1000, x 0.25, width 0.5, factor 2, horizontal
     * padding 10 give rectX = 250 * 2 + 10 * 2 = 520 and rectWidth = 1000.
     */
    public void zoomToRectWithDuration(Constants.Rect rectToZoom, double factor, int duration) {
        Constants.Rect parentBounds = container.getParentBounds();
        double fullWidth = container.getOriginalSize().width;
        double fullHeight = container.getOriginalSize().height;
        double rectX = rectToZoom.origin.x * fullWidth;
        double rectY = rectToZoom.origin.y * fullHeight;
        double rectWidth = rectToZoom.size.width * fullWidth;
        double rectHeight = rectToZoom.size.height * fullHeight;

        // Unlike zoomToRect, both limits always apply here, keeping the factor in [1, zoom
        // maximum].
        if (factor > container.getZoomMax()) {
            factor = container.getZoomMax();
        } else if (factor < 1) {
            factor = 1;
        }
        rectY *= factor;
        rectWidth *= factor;
        rectHeight *= factor;
        rectX = rectX * factor + container.getPageHorizontalPadding() * factor;
        // rectY was already multiplied by the factor above; only the padding is scaled here, and
        // half the bottom offset is added unscaled.
        rectY = rectY + container.getPageVerticalPadding()*factor + container.getBottomOffset()/2.0f;

        // center the rect on screen
        animateToWithDuration(
                -(rectX - (parentBounds.size.width - rectWidth )/2.0),
                -(rectY - (parentBounds.size.height - rectHeight)/2.0),
                factor, duration, true);
    }

    /**
     * Same steps as animateTo but with a caller-chosen duration and without prepareZoom.
     */
    public void animateToWithDuration(double dx, double dy, double sc, int duration, boolean normalize) {

        container.beginTransform();

        Constants.Point2 scroll = computeScrollTarget(dx, dy, sc, normalize);
        stopZoomAnimation();
        Constants.Rect bounds = container.getBounds();
        double scale = container.getScale();
        startValues[0] = (float) bounds.origin.x;
        startValues[1] = (float) bounds.origin.y;
        startValues[2] = (float) scale;
        endValues[0] = (float) scroll.x;
        endValues[1] = (float) scroll.y;
        endValues[2] = (float) sc;
        scrolling = true;
        container.prepareTransform(bounds.origin.x, bounds.origin.y, scroll.x, scroll.y, scale, sc);
        transformAnimation.startAnimation(startValues, endValues, deltaValues, duration);
    }

    /**
     * Returns the origin the content should end at for scale sc when the caller asks for (dx, dy),
     * pulled back so the scroll limit covers the viewport where it can. variation is target scale
     * over current scale and resizes the current scroll limit to its size at sc.
     */
    public Constants.Point2 computeScrollTarget(double dx, double dy, double sc, boolean normalize) {
        Constants.Point2 scroll = new Constants.Point2();
        RectF actualViewRect = container.getParentBounds().toRectF();
        Constants.Size actualViewSize = container.getParentBounds().size;
        double variation = sc / container.getScale();
        // Without normalize, a zoom-out multiplies the requested offset by sc; with normalize, dx
        // and dy are used as given.
        if (sc < container.getScale() && !normalize) { // only scale dx and dy when zooming out
            dx = dx * sc;
            dy = dy * sc;
        }

        float top = (float)(container.getScrollLimit().origin.y * variation);
        float left = (float)(container.getScrollLimit().origin.x * variation);
        // Scroll limit at its target size placed at (dx, dy), with its bottom extended by the
        // bottom offset.
        RectF actualScrollLimit = new RectF((float)dx, (float)dy, (float)(container.getScrollLimit().size.width * variation + dx), (float) (container.getScrollLimit().size.height * variation + dy) + container.getBottomOffset());
        double x = container.getParentBounds().getCenter().x;
        double y = container.getParentBounds().getCenter().y;
        // The resized scroll limit at its own origin, then scaled again by sc around the viewport
        // centre through the Matrix; its left and top are used when the content fits the viewport.
        RectF rectToZoom = new RectF(left, top, (float)(left + container.getScrollLimit().size.width*variation), (float)(variation*container.getScrollLimit().size.height + top));
        Matrix m = new Matrix();
        m.postScale((float)sc, (float)sc, (float)x, (float)y);
        m.mapRect(rectToZoom);
        scroll.x = actualScrollLimit.left;
        scroll.y = actualScrollLimit.top;

        // Content that fits horizontally takes the matrix-derived position instead of dx.
        if (actualScrollLimit.width() <= actualViewSize.width) {
            scroll.x = rectToZoom.left;
        } else {
            // Padding scaled by sc, reduced by the margin when the container has one, is how far
            // content may show past each side.
            float horizontalPadding = (float) (container.getPageHorizontalPadding()*sc);
            if (container.hasHorizontalMargin())
                horizontalPadding = (float) (horizontalPadding - container.getHorizontalMargin(sc));
            // A gap at the left puts the content's left edge at -padding, and centres the rest
            // when content minus both paddings is narrower than the view.
            if (actualScrollLimit.left + horizontalPadding > actualViewRect.left) {
                scroll.x = -horizontalPadding;
                if (actualScrollLimit.width() - 2 * horizontalPadding < actualViewRect.width()) {
                    scroll.x += (actualViewRect.width() - (actualScrollLimit.width() - 2 * horizontalPadding)) / 2;
                }
            }
            // Example: view 0..1000, content 2000 wide with no padding: dx 100 leaves a left gap
            // and gives 0, while dx -1500 leaves a right gap and gives 1000 - 2000 = -1000.
            if (actualScrollLimit.right - horizontalPadding < actualViewRect.right) {
                scroll.x = actualViewRect.right - actualScrollLimit.width() + horizontalPadding;
                if (actualScrollLimit.width() - 2 * horizontalPadding < actualViewRect.width()) {
                    scroll.x -= (actualViewRect.width() - (actualScrollLimit.width() - 2 * horizontalPadding)) / 2;
                }
            }

            // When the result lies right of the resized scroll-limit left, that left is added to
            // it.
            if (scroll.x > left) {
                scroll.x += left;
            }

        }
        // The vertical fit test uses the matrix-scaled height, which leaves out the bottom offset,
        // whereas the horizontal test uses actualScrollLimit.
        if (rectToZoom.height() <= actualViewSize.height) {
            scroll.y = rectToZoom.top;
        } else {
            float verticalPadding = (float) (container.getPageVerticalPadding()*sc);
            if (container.hasVerticalMargin())
                verticalPadding = (float) (verticalPadding - container.getVerticalMargin(sc));
            if (actualScrollLimit.top + verticalPadding > actualViewRect.top) {
                scroll.y = -verticalPadding;
                if (actualScrollLimit.height() - 2 * verticalPadding < actualViewRect.height()) {
                    scroll.y += (actualViewRect.height() - (actualScrollLimit.height() - 2 * verticalPadding)) / 2;
                }
            }
            if (actualScrollLimit.bottom - verticalPadding < actualViewRect.bottom) {
                scroll.y = (actualViewRect.bottom - actualScrollLimit.height() + verticalPadding);
                if (actualScrollLimit.height() - 2 * verticalPadding < actualViewRect.height()) {
                    scroll.y -= (actualViewRect.height() - (actualScrollLimit.height() - 2 * verticalPadding)) / 2;
                }
            }

            if (scroll.y > top) {
                scroll.y += top;
            }
        }

        return scroll;
    }

    public void stopZoomAnimation() {
        if (transformAnimation.isAnimationRunning()) {
            transformAnimation.stopAnimation();
        }
    }

    /**
     * Only the swipe animation counts; a fling on pageAnimation returns false.
     */
    public boolean isSwiping() {
        return swipeAnimation.isAnimationRunning();
    }

    /**
     * Runs the shared start notification before beginTransform; animateTo has already called
     * beginTransform once before starting.
     */
    @Override // Transform animation listener.
    public void onAnimationMultipleStarted(Object sender) {
        animationListener.onAnimationMultipleStarted(sender);
        container.beginTransform();
    }

    @Override // Transform animation listener.
    public void onAnimationMultipleChanged(Object sender, float[] values) {
        // The origin is written directly and the scale through setScaleFromOrigin; the external
        // listener gets transformAnimation as sender, whereas animationListener's frames report
        // this manager.
        container.getBounds().origin.x = values[0];
        container.getBounds().origin.y = values[1];
        container.setScaleFromOrigin(values[2]);
        notifyChanged(sender, values);
    }

    @Override // Transform animation listener.
    public void onAnimationMultipleEnded(Object sender) {
        // The shared end path already calls endTransform; it is called again here, then the crop
        // rect set by zoomToRect is cleared.
        animationListener.onAnimationMultipleEnded(sender);
        container.endTransform();
        container.setCropRect((Constants.Rect)null);
    }

    /**
     * Synchronized with the notify methods so a listener swap cannot interleave with a
     * notification.
     */
    public synchronized void setListener(AnimationMultiple.AnimationMultipleListener aListener) {
        listener = aListener;
    }

    public synchronized void notifyStarted(final Object aAnim) {
        if (listener != null) {
            listener.onAnimationMultipleStarted(aAnim);
        }

    }

    public synchronized void notifyChanged(final Object aAnim, final float[] aValues) {
        if (listener != null) {
            listener.onAnimationMultipleChanged(aAnim, aValues);
        }

    }

    public synchronized void notifyEnded(final Object aAnim) {
        if (listener != null) {
            listener.onAnimationMultipleEnded(aAnim);
        }
    }

    /**
     * Dispatches two events on the EventBus: animation finished for the container, then an index
     * change whose page index is read when each handler runs.
     */
    public synchronized void postAnimationEvents(final Object aAnim) {
        EventBus.getInstance().dispatch(new EventHandler1<LayoutContainer.AnimationListener>(LayoutContainer.AnimationListener.class) {

            @Override
            public void handle(LayoutContainer.AnimationListener layoutListener) {
                layoutListener.onAnimationFinished(container);
            }
        });

        EventBus.getInstance().dispatch(new EventHandler1<PagePositionsListener.IndexChangeListener>(PagePositionsListener.IndexChangeListener.class) {
            @Override
            public void handle(PagePositionsListener.IndexChangeListener event) {
                event.onIndexChanged(container, container.getCurrentPageIndexInSpread());
            }
        });

    }

    /**
     * Same as the end path but leaves the crop rect in place.
     */
    @Override // Transform animation listener.
    public void onAnimationMultipleStopped(Object sender) {
        animationListener.onAnimationMultipleEnded(sender);
        container.endTransform();
    }

    /**
     * Listener for the page, swipe, move, scale, focus and bottom offset animations.
     */
    private AnimationMultiple.AnimationMultipleListener animationListener = new AnimationMultiple.AnimationMultipleListener() {

        // Tells the container, then the external listener with this manager as sender.
        @Override
        public void onAnimationMultipleStarted(Object sender) {
            container.notifyAnimationStarted();
            notifyStarted(LayoutContainerAnimManager.this);
        }

        // Shared by ended and stopped, so a stopped animation finishes like a completed one,
        // including cancelling any fling gesture.
        private void finishAnimation(Object sender) {
            container.notifyAnimationFinished();
            container.endTransform();

            if (sender != swipeAnimation && sender != pageAnimation) { // Swipe animations and page scroll are handled separately.

                container.onMoveFinished();

                scrolling = false;
            }

            container.cancelGesture(ITouchEventWell.GestureType.Fling);
        }

        @Override
        public void onAnimationMultipleEnded(Object sender) {
            finishAnimation(sender);
            notifyEnded(LayoutContainerAnimManager.this);
            postAnimationEvents(sender);

        }

        @Override
        public void onAnimationMultipleChanged(Object sender, float[] values) {
            // Position animations write the origin from values[0] and values[1].
            if (sender == pageAnimation || sender == moveAnimation || sender == swipeAnimation) {
                // only move when the values actually changed
                if (container.getBounds().origin.x != values[0] || container.getBounds().origin.y != values[1]) {
                    double oldX = container.getBounds().origin.x;
                    double oldY = container.getBounds().origin.y;
                    container.getBounds().origin.x = values[0];
                    container.getBounds().origin.y = values[1];
                    if (!scrolling)
                        container.onScrollChanged();
                    // Between the assignment and this check only onScrollChanged can change the
                    // origin, so equality means it put the content back where it was; the
                    // animation then stops instead of repeating frames that make no progress.
                    if (oldX == container.getBounds().origin.x &&  oldY == container.getBounds().origin.y) {
                        ((AnimationMultiple)sender).stopAnimation();
                    }
                }
            } else if (sender == scaleAnimation) {
                container.setScale(values[0]);
            } else if (sender == focusAnimation) {
                container.setFocus(values[0], values[1], values[2]);
            } else if (sender == bottomOffsetAnimation) {
                // The offset is truncated to an int.
                container.setBottomOffset((int)values[0]);
            }

            // Sent for every sender, with this manager rather than the animation as sender.
            notifyChanged(LayoutContainerAnimManager.this, values);
        }

        @Override
        public void onAnimationMultipleStopped(Object sender) {
            finishAnimation(sender);
            notifyEnded(LayoutContainerAnimManager.this);
            postAnimationEvents(sender);
        }
    };

    /**
     * rect is compared, by absolute values, with the viewport at the current origin and the
     * parent's size; each side that falls inside the viewport pulls the origin back. Example:
     * origin x -300, parent width 1000, rect x -100 width 400: 100 < 300, so the target x becomes
     * -100.
     */
    public void snapBackIntoBounds(final Constants.Rect rect) {
        Constants.Rect limit = container.getBounds();
        Constants.Rect parent = container.getParentBounds();
        Constants.Rect snapRect = new Constants.Rect(limit.origin.x, limit.origin.y, parent.size.width, parent.size.height);
        Constants.Rect dstRect = new Constants.Rect( snapRect);

        boolean snap = false;

        if (Math.abs(rect.origin.x) < Math.abs(snapRect.origin.x)) {
            dstRect.origin.x = -Math.abs(rect.origin.x);
            snap = true;
        }

        if (Math.abs(rect.origin.y) < Math.abs(snapRect.origin.y)) {
            dstRect.origin.y = -Math.abs(rect.origin.y);
            snap = true;
        }

        // The overflow is measured against the original viewport and subtracted from dstRect,
        // which may already hold the left or top correction.
        if (Math.abs(rect.origin.x) + rect.size.width > Math.abs(snapRect.origin.x) + snapRect.size.width) {
            dstRect.origin.x -= Math.abs(rect.origin.x) + rect.size.width - (Math.abs(snapRect.origin.x) + snapRect.size.width);
            snap = true;
        }

        if (Math.abs(rect.origin.y) + rect.size.height > Math.abs(snapRect.origin.y) + snapRect.size.height) {
            dstRect.origin.y -= Math.abs(rect.origin.y) + rect.size.height - (Math.abs(snapRect.origin.y) + snapRect.size.height);
            snap = true;
        }


        // Skipped while isAnimating reports a running animation, so a snap does not start over a
        // fling, move or transform.
        if (snap && !isAnimating()) {
            // Start our finishing snap, so set proper listener, then trigger animation and disable gestures
            setListener(finishListener);
            EventWellLayout.getInstance(container.getContext()).disableTouch();
            // moveToWithDuration also stops the transform; the move's end or stop reaches
            // finishListener through notifyEnded, which re-enables touch.
            moveToWithDuration((float) dstRect.origin.x, (float) dstRect.origin.y, 300);
        }

    }

    /**
     * Re-enables touch on each end or stop reported through notifyEnded; it stays the external
     * listener until setListener is called again, so later animation ends also re-enable touch.
     */
    AnimationMultiple.AnimationMultipleListener finishListener = new AnimationMultiple.AnimationMultipleListener() {

        @Override
        public void onAnimationMultipleStarted(Object sender) {
        }

        @Override
        public void onAnimationMultipleEnded(Object sender) {
            EventWellLayout.getInstance(container.getContext()).enableTouch();
        }

        @Override
        public void onAnimationMultipleChanged(Object sender, float[] values) {
        }

        @Override
        public void onAnimationMultipleStopped(Object sender) {

        }

    };

    /**
     * Stops all seven animations, each only when running.
     */
    public void stopAllAnimations() {
        if (bottomOffsetAnimation.isAnimationRunning()) {
            bottomOffsetAnimation.stopAnimation();
        }

        if (pageAnimation.isAnimationRunning()) {
            pageAnimation.stopAnimation();
        }

        if (moveAnimation.isAnimationRunning()) {
            moveAnimation.stopAnimation();
        }

        if (transformAnimation.isAnimationRunning()) {
            transformAnimation.stopAnimation();
        }

        if (swipeAnimation.isAnimationRunning()) {
            swipeAnimation.stopAnimation();
        }

        if (scaleAnimation.isAnimationRunning()) {
            scaleAnimation.stopAnimation();
        }

        if (focusAnimation.isAnimationRunning()) {
            focusAnimation.stopAnimation();
        }
    }

    /**
     * Extra listeners are added to the transform animation only, next to this manager, and receive
     * transformAnimation as sender.
     */
    public void addListener(AnimationMultiple.AnimationMultipleListener aListener) {
        if (transformAnimation != null) {
            transformAnimation.addAnimationMultipleListener(aListener);
        }
    }
}
