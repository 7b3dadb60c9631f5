/*
 * Keeps the guided-reading state (the current and previous motion and zone, the zoom level, and
 * the moving and running flags) and drives the layout container's animation manager to zoom onto a
 * slightly padded zone rect. Each navigate method first sets running, which disables touch and
 * unlocks orientation. The adapter built by initAnimation clears running again when its animation
 * ends or stops, which re-enables touch and refreshes the engine's navigation state. zoomForRect
 * gives the largest zoom at which a rect fits the parent bounds minus the bottom offset, and
 * fitZoom keeps a desired zoom unless it would overflow those bounds. Running changes have effect
 * only after setAnimationCallback has supplied an engine and initialize or navigateTo has built
 * the adapter.
 */
package com.ralvavan.dp.reader.readingmotion.navigator;

import android.support.annotation.NonNull;
import android.util.Log;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.ReaderDebugFlags;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.NavigationCallback;
import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.MotionStepListener;
import com.ralvavan.dp.reader.readingmotion.MultipleAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SmartNavigator implements INavigator, Cloneable {

    /**
     * Static, so every navigator shares it; onPageTouched in the reading navigator overwrites it
     * with the container's maximum zoom.
     */
    public static float zoomMax = 1.0f;
    /**
     * One zoom-in or zoom-out step, used by isAtStart, isAtEnd and the zoom step methods of
     * subclasses.
     */
    protected static float zoomStep = 0.4f;
    protected static float zoomMin = 1.0f;
    /**
     * padRect adds these values, so a rect grows by 0.002 on every side: (0.1, 0.1, 0.5, 0.5)
     * becomes (0.098, 0.098, 0.504, 0.504).
     */
    protected static final Rect rectPadding = new Rect(-0.002, -0.002, 0.004, 0.004);
    private ReadingZone currentZone;
    private ReadingZone previousZone;
    private ReadingMotion currentMotion;
    private ReadingMotion previousMotion;
    private LayoutContainer layoutContainer;
    private List<ReadingMotion> motions;
    private List<ReadingZone> zones;
    private boolean flipped;
    private boolean running;
    private MotionStepListener listener;
    private MultipleAnimationAdapter animation;
    private ReaderView engine;

    /**
     * Requested zoom level; it starts at 2 and setListener(boolean, ...) puts it back to 2.
     */
    protected double zoom;
    /**
     * Zoom most recently handed to the animation manager by the navigate methods.
     */
    protected double targetZoom;
    /**
     * Tolerance factor of 0.95 used by isZoomMatch when it compares fit zooms.
     */
    protected final float zoomRatio;
    protected INavigationManager navigationManager;
    protected boolean paused;
    protected boolean moving;
    /**
     * Set by isZoomMatch and required by isAtStart.
     */
    protected boolean canZoomIn;

    public SmartNavigator() {
        this.zoomRatio = 0.95f;
        this.zoom = 2D;
        this.targetZoom = zoom;
        this.flipped = false;
        this.moving = false;
        this.running = false;
        this.canZoomIn = false;
        this.paused = false;
    }

    @Override
    public boolean isAnimating() {
        // Reports the flipped flag, which goPrevious toggles and reset3 clears, not the engine's
        // animation state.
        return flipped;
    }

    @Override
    public void goPrevious() {
        flipped = !isAnimating();
    }

    protected void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public List<ReadingMotion> getMotions() {
        return motions;
    }

    public void setMotions(List<ReadingMotion> motions) {
        this.motions = motions;
    }

    public void setListener(MotionStepListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAnimationCallback(ReaderView readerView) {
        this.engine = readerView;
    }

    /**
     * Builds the adapter once, and only when an engine is set; later calls keep the existing
     * adapter until setListener(boolean, ...) drops it.
     */
    protected void initAnimation() {

        if (animation == null && engine != null) {
            animation = new MultipleAnimationAdapter(engine.getContext(), engine) {

                @Override
                public void onAnimationMultipleEnded(Object source) {
                    super.onAnimationMultipleEnded(source);
                    // Ending or stopping the animation clears running, which hands touch back to
                    // the user.
                    applyRunning(false);
                }

                @Override
                public void onAnimationMultipleStopped(Object source) {
                    super.onAnimationMultipleStopped(source);
                    applyRunning(false);
                }
            };
        }

    }

    /**
     * Prepares the animation adapter; subclasses add their own listeners.
     */
    public void initialize() {
        initAnimation();
    }

    public ReaderView getEngine() {
        return this.engine;
    }

    @Override
    public void setContainer(LayoutContainer layoutContainer) {
        this.layoutContainer = layoutContainer;
    }

    public LayoutContainer getLayoutContainer() {
        return layoutContainer;
    }

    public void setCurrentMotion(ReadingMotion currentMotion) {
        this.currentMotion = currentMotion;
    }

    @Override
    public ReadingMotion getCurrentPage() {
        return currentMotion;
    }

    public void setPreviousMotion(ReadingMotion previousMotion) {
        this.previousMotion = previousMotion;
    }

    public ReadingMotion getPreviousMotion() {
        return previousMotion;
    }

    public void setCurrentZone(ReadingZone currentZone) {
        this.currentZone = currentZone;
    }

    @Override
    public ReadingZone getCurrentElement() {
        return currentZone;
    }

    @Override
    public List<ReadingZone> getElements() {
        return this.zones;
    }

    public void setZones(List<ReadingZone> zones) {
        this.zones = zones;
    }

    public void setPreviousZone(ReadingZone previousZone) {
        this.previousZone = previousZone;
    }

    public ReadingZone getPreviousZone() {
        return previousZone;
    }

    /**
     * Clears container, zones and motions but keeps the current motion. Both zones become empty
     * ReadingZone objects rather than null, so the zone getters still return objects afterwards.
     */
    public void reset3() {

        applyRunning(false);
        setMoving(false);

        setContainer(null);

        setPreviousZone(new ReadingZone());
        setCurrentZone(new ReadingZone());

        setPreviousMotion((ReadingMotion) null);
        setFlipped(false);

        this.motions = new ArrayList<ReadingMotion>();
    }

    @Override
    public void start(LayoutContainer layoutContainer, Object... extras) {

    }

    public void stop(boolean anim) {
        // The base setListener uses neither argument; it resets zoom, state and the adapter.
        setListener(anim, null);
    }

    @Override
    public void setListener(boolean anim, NavigationCallback callback) {

        // Back to the constructor's starting zoom.
        zoom = 2D;
        setContainer((LayoutContainer) null);
        setCurrentZone((ReadingZone) null);
        setCurrentMotion((ReadingMotion) null);

        setMoving(false);
        // Before the adapter is dropped, since applyRunning does nothing without it.
        applyRunning(false);
        animation = null;

    }

    @Override
    public void navigateTo(@NonNull LayoutContainer container, Point2 hint, int targetPage) {
        // navigationManager must be set before this call; the container's bottom offset comes from
        // its navigation mode.
        container.setBottomOffset(navigationManager.getNavigationMode());
        initAnimation();
    }

    @Override
    public void setManager(INavigationManager manager) {
        this.navigationManager = manager;
    }

    public INavigationManager getNavigationManager() {
        return this.navigationManager;
    }

    @Override
    public boolean isActive() {
        // Reports the moving flag, which the navigate methods set.
        return isMoving();
    }

    @Override
    public boolean isPaused() {
        // Reports the running flag set by applyRunning, not the paused field.
        return isRunningState();
    }

    protected void setMoving(boolean moving) {
        this.moving = moving;
    }

    protected boolean isMoving() {
        return moving;
    }

    protected void setRunning(boolean isRunning) {
        this.running = isRunning;
    }

    /**
     * Does nothing until initAnimation has built the adapter. With running true, touch is disabled
     * and orientation unlocked; with false, touch is enabled and the engine refreshes its
     * navigation state.
     */
    protected void applyRunning(boolean runningState) {

        if (animation == null) {
            return;
        }

        setRunning(runningState);

        if (getEngine() != null) {
            if (running) {
                EventWellLayout.getInstance(getEngine().getContext()).disableTouch();
                getEngine().unlockOrientation();
            } else {
                EventWellLayout.getInstance(getEngine().getContext()).enableTouch();
                getEngine().refreshNavigationState();
            }
        }

    }

    protected boolean isRunningState() {
        return this.running;
    }


    @Override
    public void setScale(double scale) {
        zoom = scale;
    }

    @Override
    public boolean isAtStart() {
        // True when moving, one more step stays below zoomMax, and canZoomIn is set; zoom 1.0,
        // step 0.4 and zoomMax 2.0 give 1.4 < 2.0.
        return isActive() && zoom + zoomStep < zoomMax && canZoomIn;
    }

    @Override
    public boolean isAtEnd() {
        // True when moving and one step out stays above zoomMin; zoom 2.0 gives 1.6 > 1.0.
        return isActive() && zoom - zoomStep > zoomMin;
    }

    public boolean hasDifferentId(ReadingMotion source,
                                  ReadingMotion target) {
        // A null motion or a null page id on either side counts as not different.
        return target != null && source != null &&
                source.getPageId() != null &&
                target.getPageId() != null &&
                !source.getPageId().equals(target.getPageId());
    }

    /**
     * The zoomed size is bounds size times the container's original size times the desired zoom.
     * Example: original 1000x1400, bounds 0.5x0.3 and zoom 2 give 1000x840. In an 800x1000 view
     * with bottom offset 100, the width overflows, so zoomForRect gives min(800/500, 900/420) =
     * 1.6. Without a container the current zoom is returned and the desired zoom is ignored.
     */
    protected double fitZoom(Rect bounds, double desiredZoom) {

        if (getLayoutContainer() != null) {

            Size viewSize = getLayoutContainer().getParentBounds().size;
            double viewWidth = viewSize.width;
            // The bottom offset is taken off the usable height so the zone stays clear of the
            // bottom strip.
            double viewHeight = viewSize.height - getLayoutContainer().getBottomOffset();
            Size theCurrentSize = getLayoutContainer().getOriginalSize();
            double currentWidth = bounds.size.width * theCurrentSize.width * desiredZoom;
            double currentHeight = theCurrentSize.height * bounds.size.height * desiredZoom;

            if (currentWidth > viewWidth || currentHeight > viewHeight) {
                desiredZoom = zoomForRect(bounds);
            }

        } else {
            desiredZoom = zoom;
        }
        return desiredZoom;
    }

    /**
     * Takes the smaller of the width and height ratios so the rect fits in both directions. A
     * zero-size rect, a null rect or a missing container falls back to the zoom field and logs
     * why.
     */
    protected double zoomForRect(Rect bounds) {

        double zoom;

        if (bounds != null && getLayoutContainer() != null) {

            Size viewSize = getLayoutContainer().getParentBounds().size;
            double viewWidth = viewSize.width;
            double viewHeight = viewSize.height - getLayoutContainer().getBottomOffset();
            Size theCurrentSize = getLayoutContainer().getOriginalSize();
            double rectWidth = bounds.size.width * theCurrentSize.width;
            double rectHeight = bounds.size.height * theCurrentSize.height;

            if (rectWidth == 0 || rectHeight == 0) {
                String reason = (rectWidth == 0) ? "invalid width" : "invalid height";
                Log.i("SmartNavigator", "zoomForRect::" + reason + " - returning " + this.zoom);
                // The local variable shadows the field, so this.zoom is the navigator's current
                // zoom.
                zoom = this.zoom;
            } else {
                double widthRatio = viewWidth / rectWidth;
                double heightRatio = viewHeight / rectHeight;
                zoom = (widthRatio < heightRatio) ? widthRatio : heightRatio;
            }
        } else {
            String reason = (bounds == null) ? "invalid Rect" : "invalid LayoutContainer";
            Log.i("SmartNavigator", "zoomForRect::" + reason + " - returning " + this.zoom);
            zoom = this.zoom;
        }

        return zoom;
    }

    /**
     * Needs a non-null zone, current motion and container. Only a padded copy is zoomed, so the
     * zone's own bounds stay unchanged.
     */
    public void navigateToZone(ReadingZone zone) {

        applyRunning(true);
        moving = true;
        Rect approachZone = new Rect(zone.getBounds());
        padRect(approachZone);

        // A current motion labelled "730" starts from the container's maximum zoom before fitting.
        if (getCurrentPage().getLabel().equals("730")) {
            zoom = getLayoutContainer().getZoomMax();
        }

        targetZoom = fitZoom(approachZone, zoom);
        // Using the adapter as listener means the end of the zoom clears running.
        getLayoutContainer().getAnimationsManager().setListener(animation);
        getLayoutContainer().getAnimationsManager().zoomToRect(approachZone, targetZoom);
        // The step listener gets the padded rect and the zoom actually used.
        notifyListener(zone, approachZone, targetZoom);

        refreshNavigationManager();

        if (ReaderDebugFlags.debugMode)

        {
            getLayoutContainer().setDebugReadingMotion(approachZone);
        }

    }

    public void navigateToRect(Rect bounds) {
        navigateToRectAnimated(bounds, true);
    }

    /**
     * Unlike navigateToZone, the target is always the exact fit zoom from zoomForRect. The zoom
     * field only matters when that method falls back. The container must be set at the zoom call
     * even though the debug branch checks for it.
     */
    public void navigateToRectAnimated(Rect bounds, boolean animated) {

        applyRunning(true);
        moving = true;
        Rect approachZone = new Rect(bounds);
        padRect(approachZone);

        if (getCurrentPage() != null && getCurrentPage().getLabel().equals("730")) {
            zoom = zoomMax;
        }

        targetZoom = zoomForRect(approachZone);
        getLayoutContainer().getAnimationsManager().setListener(animation);
        getLayoutContainer().getAnimationsManager().zoomToRect(approachZone, targetZoom, animated);

        refreshNavigationManager();

        if (ReaderDebugFlags.debugMode && getLayoutContainer() != null) {
            getLayoutContainer().setDebugReadingMotion(approachZone);
        }

    }

    /**
     * The zoom parameter shadows the field, hence this.zoom below.
     */
    public void navigateToRectWithZoom(Rect bounds, double zoom) {

        applyRunning(true);
        moving = true;
        Rect approachZone = new Rect(bounds);
        padRect(approachZone);

        if (getCurrentPage() != null && getCurrentPage().getLabel().equals("730")) {
            this.zoom = zoomMax;
        }

        // The caller's zoom caps the fit zoom: a fit of 2.4 with a requested 1.8 zooms to 1.8. The
        // zoom is applied without animation.
        targetZoom = Math.min(zoom, zoomForRect(approachZone));
        getLayoutContainer().getAnimationsManager().setListener(animation);
        getLayoutContainer().getAnimationsManager().zoomToRect(approachZone, targetZoom, false);

        refreshNavigationManager();

        if (ReaderDebugFlags.debugMode && getLayoutContainer() != null) {
            getLayoutContainer().setDebugReadingMotion(approachZone);
        }

    }

    protected void padRect(Rect bounds) {
        bounds.origin.x += SmartNavigator.rectPadding.origin.x;
        bounds.origin.y += SmartNavigator.rectPadding.origin.y;
        bounds.size.width += SmartNavigator.rectPadding.size.width;
        bounds.size.height += SmartNavigator.rectPadding.size.height;
    }

    @Override
    public void loadPages(String ref, List<ReadingMotion> motions) {

        ReadingZone interestingZone = null;
        ReadingMotion interestingMotion = null;

        // The last motion holding a zone with the given scene id wins
        for (ReadingMotion motion : motions) {
            for (ReadingZone z : motion.getZones()) {
                if (z.getSceneId() == null) {
                    continue;
                } else if (z.getSceneId().equals(ref)) {
                    interestingZone = z;
                    interestingMotion = motion;
                    break;
                }
            }
        }
        // The current motion becomes null when no zone matches, and then no navigation happens.
        setCurrentMotion(interestingMotion);
        if (interestingZone != null) {
            if (getEngine() != null) {
                // Orientation is unlocked before navigateToZone runs.
                getEngine().unlockOrientation();
            }
            navigateToZone(interestingZone);
        }

    }

    @Override
    public void setViewRect(Rect r) {
        // Always animated, through navigateToRect.
        navigateToRect(r);
    }


    public void refreshNavigationManager() {

        if (navigationManager != null) {
            // Every navigate method ends here, so the manager is told after each zoom request.
            navigationManager.goToNextPage();
        }

    }

    public void notifyListener(ReadingZone z, Rect r, double f) {
        if (listener != null) {
            listener.onMotionStep(z, r, f);
        }
    }

    public enum Direction {
        FORWARD, BACKWARD, NONE;
    }


    @Override
    public Object clone() {

        SmartNavigator sn = null;

        try {
            sn = (SmartNavigator) super.clone();

            if (currentMotion != null) {
                sn.setCurrentMotion((ReadingMotion) currentMotion.clone());
            }

            if (previousMotion != null) {
                sn.setPreviousMotion((ReadingMotion) previousMotion.clone());
            }

            if (previousZone != null) {
                sn.setPreviousZone((ReadingZone) previousZone.clone());
            }

            if (currentZone != null) {
                sn.setCurrentZone((ReadingZone) currentZone.clone());
            }

            if (motions != null) {
                sn.setMotions(new ArrayList<ReadingMotion>(motions));
            }

            sn.setContainer(null);
            sn.setAnimationCallback(null);
            sn.setManager(null);

        } catch (CloneNotSupportedException e) {
            e.printStackTrace(System.err);
        }

        return sn;
    }

    @Override
    public String toString() {

        String desc = "Navigator(" + hashCode() + ") : ";

        // When a motion is present, the navigator prefix is overwritten and the zones are listed,
        // numbered from 1.
        if (getCurrentPage() != null) {

            desc = "Reading Motion => " + "\n";

            int index = 1;
            for (ReadingZone z : getCurrentPage().getZones()) {
                desc += "Reading Zone(" + z.hashCode() + ") " + index + " : " + z.getBounds().toString() + "\n";
                ++index;
            }

        } else {
            desc += "Reading Motion is NULL.";
        }

        return desc;
    }

    // Tells whether both rects can be shown at about the same zoom level
    protected boolean isZoomMatch(Rect current, Rect base, double targetZoom) {

        boolean match = false;

        double baseZoom = zoomForRect(base);
        double currentZoom = zoomForRect(current);

        // Matches when the current rect's fit zoom exceeds 95% of the current zoom, or when both
        // fit zooms lie within a 0.95 ratio of targetZoom in each direction. With zoom 2, a
        // current fit of 1.95 beats 1.9 and matches at once.
        if ((currentZoom > zoom * zoomRatio) ||
                (baseZoom > zoomRatio * targetZoom && targetZoom > zoomRatio * baseZoom &&
                        currentZoom > zoomRatio * targetZoom && targetZoom > zoomRatio * currentZoom)) {
            match = true;
            // Once set, the flag stays set here; with zoom 2 the base fit zoom must exceed 2.3 ×
            // 0.95 = 2.185.
            canZoomIn = canZoomIn || (baseZoom > (zoom + 0.3D) * zoomRatio);
        }

        else if (baseZoom > 0.90 * targetZoom && baseZoom < 1.10 * targetZoom &&
                currentZoom > 0.90 * targetZoom && currentZoom < 1.10 * targetZoom) {
            match = true;
            canZoomIn = canZoomIn || (baseZoom > (zoom + 0.3D) * zoomRatio);
        }

        return match;
    }

    /**
     * Joins the motion rect with the view rect. If the joined rect still zooms like the view, the
     * motion rect is set to it in place and written into the zone's bounds.
     */
    protected boolean tryAdjustZone(Rect currentMotionZoneRect, Rect currentViewZoneRect, double viewZoom, ReadingZone interestingZone) {

        boolean isInside = false;
        Rect union = new Rect(currentMotionZoneRect).union(currentViewZoneRect);
        if (isZoomMatch(union, currentViewZoneRect, viewZoom)) {
            currentMotionZoneRect.set(union);
            interestingZone.setBounds(currentMotionZoneRect);
            isInside = true;
        }
        return isInside;
    }

    public Rect getZoneRect(String ref) {

        // The current element must be non-null here; setListener(boolean, ...) sets it to null.
        ReadingZone elt = getCurrentElement();
        Rect r = elt.getScaledShotRect(ref);

        return r;
    }

    @Override
    public void cleanup() {
        // Only the paused field changes; isPaused reads the running flag instead.
        paused = true;
    }

    @Override
    public void release() {
        paused = false;
    }

}
