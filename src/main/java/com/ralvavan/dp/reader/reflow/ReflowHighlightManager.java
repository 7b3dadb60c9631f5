/*
 * Computes highlight rectangles for the shots of a reading motion and flashes them on a
 * LayoutContainer by animating a scene alpha. setContainer and setTouchPoint must be called before
 * computeHighlightRects, which reads both. Each compute call cancels pending work and rebuilds two
 * parallel lists: rectangles relative to the content, and the same rectangles in scene coordinates
 * for hit testing. It hands the relative ones to the container, then posts a fade-in and, 400 ms
 * later, a fade-out. Both fades report to this class as listener, and every animation step pushes
 * the current alpha to the container and redraws it.
 */
package com.ralvavan.dp.reader.reflow;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

public class ReflowHighlightManager implements AnimationMultiple.AnimationMultipleListener
{

    private LayoutContainer container;
    private AnimationMultiple fadeInAnimation;
    private AnimationMultiple fadeOutAnimation;
    /**
     * Shot rectangles in scene pixels from the last compute call; checkTouchHit tests the new
     * touch point against them before they are rebuilt.
     */
    private List<Rect> rectsInScene = new ArrayList<Rect>();
    private Point2 touchPoint;
    /**
     * Shot rectangles relative to the content, passed to the container and returned by
     * getHighlightRects, so holders of this list see it cleared and refilled on each compute call.
     */
    private List<Rect> highlightRects = new ArrayList<Rect>();
    private Handler handler;
    /**
     * Kept so the next compute call can cancel a fade-out that has not fired yet.
     */
    private Runnable hideRunnable;
    private Paint highlightPaint;
    private boolean highlighted = false;
    /**
     * When false, only the shot under the touch point is highlighted.
     */
    private boolean multipleRects=true;
    private Rect hitRect=new Rect();

    public ReflowHighlightManager()
    {
        this.handler = SafeHandler.getInstance().createHandler();
        this.initAnimations();
    }

    private void initAnimations()
    {

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.parseColor("#666666FA"));
        // Both fades run 300 ms between zero and the paint's alpha; the paint only supplies that
        // target alpha here.
        this.fadeInAnimation = new AnimationMultiple(0, highlightPaint.getAlpha(), 300);
        this.fadeInAnimation.addAnimationMultipleListener(this);

        this.fadeOutAnimation = new AnimationMultiple(highlightPaint.getAlpha(), 0, 300);
        this.fadeOutAnimation.addAnimationMultipleListener(this);
    }

    /**
     * Tests the touch point against the previous call's scene rects. With an empty list the loop
     * does not run, so the earlier value of highlighted is returned unchanged.
     */
    private boolean checkTouchHit()
    {
        for (Rect rect : rectsInScene)
        {
            if (rect.contains(touchPoint)){
                highlighted=true;
                break;
            }
            highlighted=false;
        }

        return highlighted;
    }

    public void computeHighlightRects(LayoutContainer container, ReadingMotion motion)
    {
        // Clears the highlight alpha on the container set by setContainer before anything is
        // rebuilt.
        this.container.setSceneAlphaHighlight(0);
        this.container.invalidate();

        // a touch inside a known rect is ignored while an animation is running
        if (checkTouchHit() && (fadeInAnimation.isAnimationRunning() || fadeOutAnimation.isAnimationRunning())){
            return;
        }


        // remove hide callback
        this.handler.removeCallbacks(this.hideRunnable);

        // stop animations
        if (this.fadeInAnimation.isAnimationRunning())
        {
            this.fadeInAnimation.stopAnimation();
        }

        if (this.fadeOutAnimation.isAnimationRunning())
        {
            this.fadeOutAnimation.stopAnimation();
        }
        // clear sets
        this.highlightRects.clear();
        this.rectsInScene.clear();


        final Rect containerBounds = new Rect(container.getBounds().origin.x, container.getBounds().origin.y, container.getContentWidth(),
                container.getContentHeight());
        final Size containerPadding = new Size(container.getPaddingLeft(), container.getPaddingTop());
        // Reset so a touch outside every shot leaves no single-rect highlight.
        hitRect = null;

        // loop through zones
        for (ReadingZone zone : motion.getZones())
        {
            final Rect zoneBounds = zone.getBounds();
            // Zone bounds are scaled by the content size and offset by origin and padding.
            // Example: origin x 0, content width 1000, padding 20, zone x 0.25 and width 0.5 give
            // a zone rect at x 270 with width 500.
            final Rect zoneRect = new Rect(containerBounds.origin.x + zoneBounds.origin.x
                    * containerBounds.size.width + containerPadding.width,
                    containerBounds.origin.y + zoneBounds.origin.y
                            * containerBounds.size.height + containerPadding.height,
                    zoneBounds.size.width * containerBounds.size.width, zoneBounds.size.height
                    * containerBounds.size.height);


            // loop through zone shots
            for (String shotId : zone.getShots())
            {
                // find shot rect
                final Rect shotRect = zone.getShotRects().get(shotId);
                // Relative rect: the shot is placed inside the zone's relative bounds. With the
                // zone above and shot x 0.1, x = 0.25 + 0.1 × 0.5 = 0.3.
                final Rect highlightRect = new Rect(zoneBounds.origin.x
                        + shotRect.origin.x * zoneBounds.size.width, zoneBounds.origin.y
                        + shotRect.origin.y * zoneBounds.size.height, shotRect.size.width
                        * zoneBounds.size.width, shotRect.size.height
                        * zoneBounds.size.height);

                this.highlightRects.add(highlightRect);

                // The same shot in scene pixels for hit testing: x = 270 + 0.1 × 500 = 320.
                final Rect sceneHighlightRect = new Rect(zoneRect.origin.x
                        + shotRect.origin.x * zoneRect.size.width, zoneRect.origin.y
                        + shotRect.origin.y * zoneRect.size.height, shotRect.size.width
                        * zoneRect.size.width, shotRect.size.height * zoneRect.size.height);

                this.rectsInScene.add(sceneHighlightRect);

                // The last shot containing the touch wins. If none contains it, hitRect stays
                // null.
                if (sceneHighlightRect.contains(touchPoint))
                {
                    hitRect=highlightRect;
                }
            }
        }

        // Single mode keeps only the hit shot, or an empty list when nothing was hit.
        if (!multipleRects){
            this.highlightRects.clear();
            if (hitRect != null) {
                this.highlightRects.add(hitRect);
            }
            container.setRelativeHighlightRects(this.highlightRects);
        }else{
            container.setRelativeHighlightRects(this.highlightRects);
        }


        // Fade-in starts on the handler's next turn; the fade-out is queued 400 ms out, after the
        // 300 ms fade-in has had time to finish.
        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                startFadeIn();

            }
        });

        // The assignment stores the runnable so the next call's removeCallbacks can cancel it.
        this.handler.postDelayed(hideRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                startFadeOut();

            }
        }, 400);

    }

    /**
     * Resets alpha to zero before animating up, so each flash starts from invisible even if a fade
     * was stopped midway.
     */
    public void startFadeIn()
    {
        this.container.setSceneAlphaHighlight(0);
        this.container.invalidate();
        this.fadeInAnimation.startAnimation();
    }

    /**
     * Sets the full paint alpha first so the fade-out starts from a fully shown highlight.
     */
    public void startFadeOut()
    {
        this.container.setSceneAlphaHighlight(this.highlightPaint.getAlpha());
        this.container.invalidate();
        this.fadeOutAnimation.startAnimation();
    }

    public List<Rect> getHighlightRects()
    {
        return this.highlightRects;
    }

    public void setMultipleRects(boolean multiple){
        this.multipleRects=multiple;
    }

    @Override
    public void onAnimationMultipleStarted(Object sender)
    {

    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] values)
    {
        // Both animations share this callback; values[0] is the current alpha, truncated to int.
        this.container.setSceneAlphaHighlight((int) values[0]);
        this.container.invalidate();

    }

    @Override
    public void onAnimationMultipleEnded(Object sender)
    {

    }

    @Override
    public void onAnimationMultipleStopped(Object sender)
    {

    }

    public void setContainer(LayoutContainer container)
    {
        this.container = container;
    }

    public void setTouchPoint(Point2 point)
    {
        this.touchPoint = point;
    }

}
