/*
 * Plays a frame sequence described by a SequenceLayoutElement through an AnimatedImageView that
 * fills the element. onStartShow gives the view its frame paths and playback settings. Lifecycle
 * hooks, visibility changes and actions posted to the handler then start, stop or rewind it.
 * Actions named start or 812 may change duration and looping before a restart, and the view that
 * sent one is remembered so it can be told when each loop ends. The touch methods let the event
 * listener drive scrolling and flinging through frames.
 */
package com.ralvavan.dp.reader.layoutelements.animated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.AbstractMediaLayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.AveActionCounter;
import com.ralvavan.dp.reader.model.layoutelements.SequenceLayoutElement;
import com.ralvavan.utils.widgets.AnimatedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Layout element showing an image sequence in an AnimatedImageView.
 * Handles horizontal and vertical scrolls.
 */
public class AnimatedElement extends AbstractMediaLayoutElement<SequenceLayoutElement> implements AnimatedImageView.AnimationLoopListener {
    /**
     * Becomes true at the first size change, so later resizes keep the bitmap resolution that was
     * set first.
     */
    private boolean resolutionSet = false;
    private AnimatedImageView animatedImage;
    private AnimatedElementEventListener eventListener = new AnimatedElementEventListener(this);
    /**
     * The view that sent the last start or 812 action through onViewAction; loop-end notices go to
     * it only when it is a LayoutElement.
     */
    private View touchedView;


    public AnimatedElement(Context context) {
        super(context);

        animatedImage = new AnimatedImageView(context);
        animatedImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Registers for loop ends so onAnimationLoopFinished can notify touchedView.
        animatedImage.setLoopListener(this);
        addView(animatedImage);
    }

    @Override
    @SuppressLint("NewApi")
    public void onStartShow() {
        try {

            // A file source is listed as a directory and its entry names are sorted as strings, so
            // "10.png" comes before "2.png". Any exception, such as list() returning null, falls
            // to the catch below.
            if (description.getFileSource() != null) {
                File parent = new File(description.getFileSource().getAbsolutePath());
                String[] files = parent.list();
                Arrays.sort(files);

                animatedImage.setFilePaths(new ArrayList<>(Arrays.asList(files)));
            }
            else if (description.getFrames() != null && !description.getFrames().isEmpty()) {
                List<String> frameName = description.getFrameNames();
                animatedImage.setFilePaths(frameName);
            }

            animatedImage.setScrollStepSize(description.getDuration());

            // The frame index is passed as the scroll direction, which the event listener reads as
            // 0 for horizontal and 1 for vertical.
            animatedImage.setDirection(description.getFrameIndex(), description.getRepeatCount());
            animatedImage.setAnimationFrameRate(description.getFrameDuration());
            animatedImage.setLoop(description.isLooping());
            animatedImage.initializeComponent();
            animatedImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartHide() {

    }

    @Override
    public void onLoad() {
        // Autoplay starts only while this element is visible.
        if (description.isAutoPlay() && getVisibility() == View.VISIBLE) {
            animatedImage.start();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every visibility change either restarts autoplay or pauses, so hiding an autoplay
        // element stops it.
        if (description.isAutoPlay() && getVisibility() == VISIBLE) {
            onLoad();
        }
        else {
            onPause();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the first known size is applied as the bitmap resolution.
        if (animatedImage != null && !resolutionSet) {
            animatedImage.setBitmapResolution(new Point(w, h));
            resolutionSet = true;
        }
    }

    @Override
    public void onPause() {
        animatedImage.stop();
    }

    @Override
    public void onStop() {
        animatedImage.stop();
        // Stopping rewinds to frame 0 unless the description keeps the last frame.
        if (!description.keepsLastFrame())
            animatedImage.selectFrame(0);
    }

    @Override
    public void onUnload() {
        animatedImage.freeMemory();
    }

    /**
     * Stops and clears animation state; applyConfiguration calls this when the counter is
     * inactive.
     */
    @Override
    public void onShow() {
        animatedImage.stop();
        clearAnimationState();

    }

    @Override
    public void onHide() {
        // Stops before starting again; applyConfiguration calls this when the counter is active.
        animatedImage.stop();

        animatedImage.start();
        initialize();
    }

    /**
     * Unlike onHide, this selects frame 0 before starting.
     */
    public void restartAnimation() {
        animatedImage.stop();

        animatedImage.selectFrame(0);
        animatedImage.start();
        initialize();
    }

    @Override
    public void applyConfiguration(AveActionCounter counter) {
        // Frame 0 is selected first, so both branches begin from the first frame.
        onStateChanged(0);
        if (counter.isActive()) {
            setAllowedStart(true);
            onHide();
        }
        else {
            setAllowedStart(false);
            onShow();
        }
    }

    @Override
    public void onStart() {
        // Toggles, so repeated calls alternate between playing and paused.
        animatedImage.togglePlayPause();
    }

    @Override
    public void onStateChanged(int index) {
        animatedImage.selectFrame(index);
    }

    @Override
    public void onStop2() {
        // Autoplay elements resume right after stopping and others stay stopped; dispatchStop runs
        // in both cases.
        animatedImage.stop();
        if (description.isAutoPlay()) {
            animatedImage.start();
        }

        dispatchStop();
    }

    /**
     * Play one loop of the animated element
     */
    public void playOneLoop()
    {
        // Autoplay elements are left as they are and only others play a single loop; initialize
        // runs in both cases.
        if (description.isAutoPlay() == false)
            animatedImage.startOneLoop();

        initialize();
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return eventListener;
    }

    @Override
    protected void refreshVisibility() {
        super.refreshVisibility();

        if (!description.keepsLastFrame())
            animatedImage.selectFrame(0);
    }

    @Override
    public void executeAction(final AveGenAction action) {
        // "start" and "812" are handled alike. The work is posted to the handler instead of
        // running in place, so the ActionExecutor runs later, in order with other posted work.
        if (action.getTypeName().equals("start") || action.getTypeName().equals(
                "812"))
        {
            Runnable runnable = new Runnable() {
                public void run() {
                    ActionExecutor actionExecutor = new ActionExecutor(action);
                    actionExecutor.setLayoutElement(AnimatedElement.this);
                    actionExecutor.execute();
                }
            };

            handler.post(runnable);
        }
        else if (action.getTypeName().equals("stop"))
            handler.post(new Runnable() {
                public void run() {
                    onStop2();
                }
            });

        else if (action.getTypeName().equals("resetSelection")) {
            handler.post(new Runnable() {
                public void run() {
                    onStop2();
                    onStateChanged(0);
                }
            });
        }
        else {
            super.executeAction(action);
        }
    }

    @Override
    public void onViewAction(View view, AveGenAction action) {
        if (action.getTypeName().equals("start") || action.getTypeName().equals(
                "812"))
        {
            // Only start and 812 record the sender; other actions leave touchedView unchanged.
            touchedView = view;
        }
        executeAction(action);
    }


    @Override
    public void onActionsLoaded(AveGenAction action, List<Map<String, String>> paramsData) {
        if (action.getTypeName().equals("start") || action.getTypeName().equals("812")) {
            // Only the first parameter map is read. Duration is given in seconds, so "1.5" becomes
            // 1500 ms. A missing key keeps the current setting, and a non-numeric duration throws
            // NumberFormatException.
            if (paramsData != null && paramsData.size() > 0) {
                Map<String, String> params = paramsData.get(0);
                if (params != null && params.size() > 0) {
                    if (params.get("duration") != null)
                        animatedImage.changeDuration((long) (Float.parseFloat(params.get("duration")) * 1000));

                    if (params.get("loop") != null)
                        animatedImage.setLoop(Constants.parseBoolean(params.get("loop")));
                }
            }

            // Restarts from frame 0 for every start or 812 action, even when no parameters came.
            restartAnimation();

        }
    }


    /**
     * The event listener calls this with a synthesized ACTION_DOWN event.
     */
    public boolean onDown(MotionEvent ev) {
        return animatedImage.onDown(ev);
    }

    /**
     * Forwards a fling gesture to the animated image.
     *
     * @param downEvent
     * @param moveEvent
     * @param speedX    speed along X axis for fling motion event
     * @param speedY    speed along Y axis for fling motion event
     * @return true if the fling was handled
     */
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float speedX, float speedY) {
        return animatedImage.onFling(downEvent, moveEvent, speedX, speedY);
    }

    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        return animatedImage.onScroll(downEvent, moveEvent, distanceX, distanceY);
    }

    public boolean isAtFirstImage() {
        return animatedImage.isAtFirstImage();
    }

    public boolean isAtLastImage() {
        return animatedImage.isAtLastImage();
    }

    /**
     * Notifies the element that started the animation that a loop has ended.
     */
    @Override
    public void onAnimationLoopFinished() {
        // Sends nothing unless the recorded view is a LayoutElement; the notifyEndOfLoop action
        // carries that element's identifier as its content id.
        if (touchedView instanceof LayoutElement) {
            final LayoutElement le = (LayoutElement) touchedView;
            AveGenAction action = new AveGenAction("notifyEndOfLoop");
            action.setContentId(le.getLayoutElementDescription().getIdentifier());
            action.setXml("<notifyEndOfLoop />");
            performAction((AveActionDescription) action);
        }
    }

    /**
     * Math.max keeps the divisor at least 1, so an empty sequence does not divide by zero.
     */
    @Override
    public float getProgress() {
        // The frame is offset by one: with 10 frames, frame 0 gives 1/10 and frame 9 gives
        // 10/10.
        return ((float) 1 + animatedImage.getCurrentFrame()) / Math.max(1, animatedImage.getFrameCount());
    }

}
