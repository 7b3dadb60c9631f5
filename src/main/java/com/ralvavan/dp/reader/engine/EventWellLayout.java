package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell.Direction;
import com.ralvavan.dp.reader.engine.ITouchEventWell.DispatchResult;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.navigation.AnimationStopTouchListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;
import com.ralvavan.utils.gesture.ClippingGestureDetector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An EventWellLayout receives the touch events and dispatches them, in order, to the
 * registered ITouchEventWell instances.
 *
 * This implementation is a FrameLayout so that child layouts 'sit on' top of the EventWellLayout
 */
public class EventWellLayout extends FrameLayout implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, ClippingGestureDetector.OnClippingGestureListener {

    /**
     * Keyed by Context. Entries are added by getInstance and removed only by release.
     */
    private static final Map<Context, EventWellLayout> instances = new HashMap<>();

    public interface TouchListener {
        void onTouch(ITouchEventWell eventWell, GestureType gesture, Direction direction);
    }

    /**
     * This is static, so the setting applies to every EventWellLayout. It only decides whether
     * multi-pointer events are also fed to the clipping detector.
     */
    private static boolean clippingEnabled = false;

    // current direction
    private ITouchEventWell.Direction horizontalDirection = ITouchEventWell.Direction.None;
    private ITouchEventWell.Direction verticalDirection = ITouchEventWell.Direction.None;

    /**
     * Set by scrollHorizontalFirst or scrollVerticalFirst to the axis that won the target lookup.
     * onScroll reads it to decide whether a DispatchNotHandled result forces a new lookup.
     */
    private ScrollDirection scrollDirection;    // to lock direction during a gesture
    /**
     * While true, onScroll repeats the target lookup on every scroll event, not only on the first
     * one of a gesture.
     */
    private boolean directionLocked;

    // touch management
    private boolean touchEnabled = true;
    /**
     * Set when a pinch ends so that lifting the fingers is not taken as a tap. While set, tap
     * callbacks and onScroll dispatch nothing. It is cleared after the next single-pointer event
     * has gone through the gesture detector.
     */
    private boolean suppressTaps = false;
    /**
     * One-shot flag: the next onInterceptTouchEvent returns true, taking the event stream from the
     * children, and then resets it.
     */
    protected boolean interceptNext = false;

    /**
     * Constructor for this EventWellLayout Class
     *
     * @param context
     */
    public EventWellLayout(Context context) {
        super(context);
        this.gestureDetector = new GestureDetector(context, this);
        // This same object gets the double-tap callbacks, so onDoubleTapEvent can record the event
        // that onDown checks against.
        this.gestureDetector.setOnDoubleTapListener(this);
        // Starts true so the first onScroll of the first gesture looks up targets.
        this.scrollStart = true;

        // position correction
        this.positionFromScreen = false;

        configure();
    }

    /**
     * Returns the layout already registered for this Context, or creates and registers one. After
     * release, the same Context gets a new layout.
     */
    public static EventWellLayout getInstance(Context context) {
        EventWellLayout instance = instances.get(context);
        if (instance == null) {
            instance = new EventWellLayout(context);
            instances.put(context, instance);
        }
        return instance;
    }

    /**
     * Only removes this layout from the instance map. Event wells and touch listeners stay
     * attached.
     */
    public void release() {
        instances.remove(getContext());
    }

    // gesture table, used to find a touch listener
    private CopyOnWriteArrayList<ITouchEventWell> eventWells = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write lists let a well or listener add or remove entries from inside a callback. The
     * loop that is running keeps iterating the snapshot it started with.
     */
    private CopyOnWriteArrayList<TouchListener> touchListeners = new CopyOnWriteArrayList<>();

    // gesture targets
    private ITouchEventWell scaleTarget = null;
    private ITouchEventWell horizontalTarget = null;
    private ITouchEventWell verticalTarget = null;
    private ITouchEventWell previousHorizontal = null;
    private ITouchEventWell previousVertical = null;

    // for hit testing, and pinch
    private MotionEvent doubleTapEvent = null;

    // try to determine if a pinch is in progress
    private ScaleGestureDetector scaleDetector;

    private ClippingGestureDetector clippingDetector;

    private GestureDetector gestureDetector;


    private void configure() {
        this.scaleDetector = new ScaleGestureDetector(this.getContext(), this);
        this.clippingDetector = new ClippingGestureDetector(this.getContext(), this, this);

        this.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Replaces the dispatch order of the event wells completely.
     * The first event well of the list is the first to receive the events.
     *
     * @param eventWells : override to change dispatch and event ordering. Use with Caution!
     */
    public void setViewToReceiveEventsInOrder(List<ITouchEventWell> eventWells) {
        // The list is copied, so later changes to the caller's list do not change the dispatch
        // order.
        this.eventWells = new CopyOnWriteArrayList<>(eventWells);
    }

    /**
     * Add EventWell to Touch receivers, at the end of the dispatch order
     *
     * @param eventWell
     */
    public void addEventWell(ITouchEventWell eventWell) {
        if (eventWell != null)
            this.eventWells.add(eventWell);
    }

    public void addEventWellFirst(ITouchEventWell eventWell) {
        if (eventWell != null)
            this.eventWells.add(0, eventWell);
    }

    public void addEventWellAt(int index, ITouchEventWell eventWell) {
        // index must be between 0 and the current size, otherwise the list throws
        // IndexOutOfBoundsException.
        if (eventWell != null)
            this.eventWells.add(index, eventWell);
    }

    /**
     * Returns -1 for a well that is not registered. A null argument gives 0, the same value as the
     * first position.
     */
    public int indexOfEventWell(ITouchEventWell eventWell) {
        int ret = 0;
        if (eventWell != null) {
            ret = this.eventWells.indexOf(eventWell);
        }
        return ret;
    }

    /**
     * @param eventWell
     */
    public void removeEventWell(ITouchEventWell eventWell) {
        this.eventWells.remove(eventWell);
    }

    /**
     * The new well takes the old well's position. Nothing changes when the old well is absent. A
     * null replacement is inserted as given.
     */
    public void replaceEventWell(ITouchEventWell oldEWell, ITouchEventWell newEWell) {
        int i = this.eventWells.indexOf(oldEWell);
        if (i != -1) {
            this.eventWells.remove(oldEWell);
            this.eventWells.add(i, newEWell);
        }
    }


    /**
     * Called when an event well has handled a gesture
     *
     * @param eventWell
     * @param gesture
     * @param direction
     * @param point
     */
    public void onGestureHandled(ITouchEventWell eventWell, GestureType gesture, Direction direction, Point2 point) {
    }

    /**
     * Loop through registered listeners for TouchListener
     *
     * @param eventWell
     * @param gesture
     * @param direction
     */
    public void notifyTouchListeners(ITouchEventWell eventWell, GestureType gesture, Direction direction) {
        // Listeners are called synchronously, in the order they were added.
        for (TouchListener listener : this.touchListeners) {
            listener.onTouch(eventWell, gesture, direction);
        }
    }

    /**
     * Stops dispatching the MotionEvents
     */
    public void disableTouch() {
        this.touchEnabled = false;
    }

    /**
     * Resumes dispatching the MotionEvents
     */
    public void enableTouch() {
        this.touchEnabled = true;
    }

    /**
     * Touch listeners added with this method are notified when a scroll or scale gesture ends
     *
     * @param listener
     */
    public void addTouchListener(TouchListener listener) {
        if (listener != null) {
            this.touchListeners.add(listener);
        }
    }

    public void removeTouchListener(TouchListener listener) {
        this.touchListeners.remove(listener);
    }

    /**
     * @return the touch listeners, in the order they were added
     */
    public List<TouchListener> getTouchListeners() {
        return this.touchListeners;
    }

    /**
     * Flag to offset requested points by the screen location of this view
     */
    private boolean positionFromScreen;

    public void setPositionFromScreen(boolean positionFromScreen) {
        this.positionFromScreen = positionFromScreen;
    }

    private int[] mScreenLocation = new int[2];

    /**
     * Helper method to hit test the event wells below the one passed in
     *
     * @param under
     * @param motionEvent
     * @return
     */
    public boolean dispatchBelow(LayoutElementEventWellListener<?> under, MotionEvent motionEvent) {
        boolean ret;
        // MotionEvents are always in local coordinates for the view they are being dispatched to.
        under.getLayoutElement().getLocationOnScreen(this.mScreenLocation);
        int screenX = this.mScreenLocation[0] + (int) motionEvent.getX();
        int screenY = this.mScreenLocation[1] + (int) motionEvent.getY();
        // Adds the screen origin of under's element to the event position, which is local to that
        // element, then subtracts the screen origin of this layout. An element at (100, 50) in a
        // layout at (0, 0) and a touch at (10, 20) give (110, 70) before toLocalPoint. All array
        // reads happen before toLocalPoint runs, which may overwrite mScreenLocation.
        this.getLocationOnScreen(this.mScreenLocation);
        Point2 point = this.toLocalPoint(screenX - this.mScreenLocation[0], screenY - this.mScreenLocation[1]);
        boolean start;

        ITouchEventWell eventWell;

        ret = false;
        start = false;

        int i;
        // Walks from the end of the list toward the front. Wells after under are skipped, and only
        // those before it are hit tested, nearest first. Returns false when under is not
        // registered.
        for (i = this.eventWells.size() - 1; i >= 0; i--) {
            eventWell = this.eventWells.get(i);
            if (eventWell != null && under == eventWell) {
                start = true;
            } else if (start) {

                ret = eventWell.hitTest(point);

                if (ret) {
                    break;
                }
            }
        }
        return ret;
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean ret = false;
        if (this.touchEnabled == true) {
            try {
                // A multi-pointer event goes only to the scale detector (and the clipping
                // detector), and a single-pointer event only to the gesture detector. So the
                // GestureDetector never sees the second finger of a pinch.
                if (motionEvent.getPointerCount() > 1) {
                    ret = this.scaleDetector.onTouchEvent(motionEvent);
                    if (clippingEnabled) {
                        ret |= clippingDetector.onTouchEvent(motionEvent);
                    }
                } else if (motionEvent.getPointerCount() == 1) {
                    ret = this.gestureDetector.onTouchEvent(motionEvent);
                    // always release blocked scroll events after touch event
                    if (this.suppressTaps == true) {
                        this.suppressTaps = false;
                    }
                }
                // Touch up is a special case. Actions only have one pointer
                if ((motionEvent.getPointerCount() == 1) && (motionEvent.getAction() == MotionEvent.ACTION_UP)) {
                    this.endGesture();
                    // endGesture has already reset both directions to None, so on this path the
                    // scroll target receives TouchUp with Direction.None.
                    this.dispatchTouchUp(this.toLocalPoint(motionEvent.getX(), motionEvent.getY()));
                    // touch up ended
                    this.horizontalTarget = null;
                    this.verticalTarget = null;


                }
            } catch (Exception e) {
                Log.e("EventWellLayout",e.toString());
                e.printStackTrace();
            }
        } else {
            // release blocked scroll events after touch event
            if (this.suppressTaps == true) {
                this.suppressTaps = false;
            }
            // While touch is disabled, every event still ends the current scroll gesture and
            // reports unhandled, but nothing is dispatched.
            this.endGesture();
            this.horizontalTarget = null;
            this.verticalTarget = null;
        }
        return ret;
    }

    /**
     * Explicitly dispatch the TouchUp event to the current scroll target, then to the first other well that handles it
     */
    public void dispatchTouchUp(Point2 point) {
        // When both targets are set, the horizontal one wins; they are often the same well. The
        // loop below skips both targets, so neither gets TouchUp twice.
        if (this.horizontalTarget != null) {
            if (this.horizontalTarget.onGestureAt(GestureType.TouchUp, this.horizontalDirection, point) == true) {
                onGestureHandled(this.horizontalTarget, GestureType.TouchUp, this.horizontalDirection, point);
            }
        } else if (this.verticalTarget != null) {
            if (this.verticalTarget.onGestureAt(GestureType.TouchUp, this.verticalDirection, point) == true) {
                onGestureHandled(this.verticalTarget, GestureType.TouchUp, this.verticalDirection, point);
            }
        }
        // send up to the other wells, which may need to know that the touch ended
        // stop once a well has handled this gesture
        for (ITouchEventWell eventWell : this.eventWells) {
            if ((eventWell != null)
                && (eventWell != this.horizontalTarget) && (eventWell != this.verticalTarget)) {
                if (eventWell.onGestureAt(GestureType.TouchUp, Direction.None, point) == true) {
                    onGestureHandled(eventWell, GestureType.TouchUp, Direction.None, point);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Skips dispatch when this is the exact MotionEvent object recorded by onDoubleTapEvent,
        // and clears that record.
        if (this.doubleTapEvent != motionEvent) {
            Point2 point = toLocalPoint((int) motionEvent.getX(), (int) motionEvent.getY());
            boolean ret = false;
            for (ITouchEventWell eventWell : this.eventWells) {
                if (eventWell != null) {
                    // Once handled, the event is still dispatched to every LayoutContainerEventWellListener
                    if (!ret || eventWell instanceof LayoutContainerEventWellListener) {
                        // ret is overwritten by every container call. A container that returns
                        // false therefore reopens dispatch to the plain wells after it.
                        ret = eventWell.onGestureAt(GestureType.OnDown, Direction.None, point);
                        if (ret == true) {
                            onGestureHandled(eventWell, GestureType.OnDown, Direction.None, point);
                        }
                    }

                }
            }
        } else {
            this.doubleTapEvent = null;
        }
        // Always true, because this result becomes onTouchEvent's answer for ACTION_DOWN.
        // Returning false there would stop the view from receiving the rest of the gesture.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        boolean ret = false;
        if (this.suppressTaps == false) {
            Point2 point = this.toLocalPoint((int) motionEvent.getX(), (int) motionEvent.getY());

            for (ITouchEventWell eventWell : this.eventWells) {
                if (eventWell != null) {
                    ret = eventWell.onGestureAt(GestureType.SingleTapUp, Direction.None, point);
                    if (ret) {
                        onGestureHandled(eventWell, GestureType.SingleTapUp, Direction.None, point);
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Forgets the scroll targets of the last gesture (the views under the finger may have changed,
     * a page having been shown), so that the next gesture looks them up again
     */
    public void refresh() {
        this.scrollStart = true;
        this.horizontalTarget = null;
        this.verticalTarget = null;
        this.horizontalDirection = ITouchEventWell.Direction.None;
        this.verticalDirection = ITouchEventWell.Direction.None;
    }

    /**
     * Ends the current scroll gesture on the scroll targets and resets the directions
     */
    public void endGesture() {
        // Lets the next onScroll do a fresh lookup. The targets themselves are kept so
        // dispatchTouchUp can still use them. When both axes share one well, it receives
        // onGestureEnd and listener notifications twice, once per axis.
        this.scrollStart = true;
        // reset last targets on one finger lift
        if (this.horizontalTarget != null) {
            this.horizontalTarget.onGestureEnd(GestureType.ScrollHorizontal, this.horizontalDirection);
            notifyTouchListeners(this.horizontalTarget, GestureType.ScrollHorizontal, this.horizontalDirection);
        }
        if (this.verticalTarget != null) {
            this.verticalTarget.onGestureEnd(GestureType.ScrollVertical, this.verticalDirection);
            notifyTouchListeners(this.verticalTarget, GestureType.ScrollVertical, this.verticalDirection);
        }
        // reset direction on one finger lift
        this.horizontalDirection = ITouchEventWell.Direction.None;
        this.verticalDirection = ITouchEventWell.Direction.None;
    }

    /**
     * Handle horizontal scroll action
     *
     * @param deltaX
     * @param point
     * @return
     */
    public boolean handleHorizontalScroll(float deltaX, Point2 point) {
        boolean ret = false;
        // handle the two directions of scroll
        this.horizontalDirection = ITouchEventWell.Direction.None;
        if (deltaX < 0) {
            this.horizontalDirection = ITouchEventWell.Direction.Right;
        } else if (deltaX > 0) {
            this.horizontalDirection = ITouchEventWell.Direction.Left;
        }
        this.horizontalTarget = null;
        // Always scroll vertical target, if it is a Pager. This allows the horizontal Scroll to go
        // laterally through the pages when zoomed
        if ((this.verticalTarget != null) && (this.verticalTarget instanceof PagerLayoutEventWell)) {
            this.horizontalTarget = this.verticalTarget;
            ret = true;
            if (this.horizontalTarget.onGestureAt(GestureType.ScrollHorizontal, this.horizontalDirection, point) == true) {
                onGestureHandled(this.horizontalTarget, GestureType.ScrollHorizontal, this.horizontalDirection, point);
            }
        }

        if (this.horizontalTarget == null) {
            for (ITouchEventWell eventWell : this.eventWells) {
                if (eventWell != null) {
                    // When no well accepts, ret ends false, which makes scrollHorizontalFirst fall
                    // back to the vertical axis.
                    ret = eventWell.onGestureAt(GestureType.ScrollHorizontal, this.horizontalDirection, point);
                    // stop at first post scroll target
                    if (ret == true) {
                        this.horizontalTarget = eventWell;
                        onGestureHandled(eventWell, GestureType.ScrollHorizontal, this.horizontalDirection, point);
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Handle vertical scroll action
     *
     * @param deltaY
     * @param point
     * @return
     */
    public boolean handleVerticalScroll(float deltaY, Point2 point) {
        boolean ret = false;
        // handle the two directions of scroll
        this.verticalDirection = ITouchEventWell.Direction.None;
        // A finger moving down gives a negative deltaY, which maps to Bottom.
        if (deltaY < 0) {
            this.verticalDirection = ITouchEventWell.Direction.Bottom;
        } else if (deltaY > 0) {
            this.verticalDirection = ITouchEventWell.Direction.Top;
        }
        this.verticalTarget = null;

        // Always scroll horizontal target, if it is a Pager. This allows the vertical Scroll to go
        // laterally through the pages when zoomed
        if ((this.horizontalTarget != null) && (this.horizontalTarget instanceof PagerLayoutEventWell)) {
            this.verticalTarget = this.horizontalTarget;
            ret = true;
            if (this.verticalTarget.onGestureAt(GestureType.ScrollVertical, this.verticalDirection, point) == true) {
                onGestureHandled(this.verticalTarget, GestureType.ScrollVertical, this.verticalDirection, point);
            }
        }


        // Always scroll horizontal target, if it is an unscaled Container that does not stop animations on touch
        if ((this.horizontalTarget != null)&&(this.horizontalTarget instanceof LayoutContainerEventWellListener)&&!(this.horizontalTarget instanceof AnimationStopTouchListener)&&(((LayoutContainerEventWellListener) this.horizontalTarget).getLayoutContainer().getScale() == 1.0)) {
            this.verticalTarget = this.horizontalTarget;
            ret = true;
            if (this.verticalTarget.onGestureAt(GestureType.ScrollVertical, this.verticalDirection, point) == true) {
                onGestureHandled(this.verticalTarget, GestureType.ScrollVertical, this.verticalDirection, point);
            }
        }

        if (this.verticalTarget == null) {
            for (ITouchEventWell eventWell : this.eventWells) {
                if (eventWell != null) {
                    ret = eventWell.onGestureAt(GestureType.ScrollVertical, this.verticalDirection, point);
                    // stop at first target
                    if (ret == true) {
                        this.verticalTarget = eventWell;
                        onGestureHandled(this.verticalTarget, GestureType.ScrollVertical, this.verticalDirection, point);
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * True between gestures and after a target returns DispatchNotHandled. onScroll only looks
     * targets up while this or directionLocked is true.
     */
    private boolean scrollStart;

    public enum ScrollDirection {
        Horizontal,
        Vertical,
        Pan
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float xDelta, float yDelta) {
        boolean ret = true;
        // Scroll restrictions:
        // 1) after suppress is released the first touch motion block is ignored and then released
        // 2) no scroll movement occurs when pinch target exists
        // 3) block scroll events on a one finger touch
        if (this.suppressTaps == false) {
            // always point 2, subtract the last
            Point2 point = this.toLocalPoint(motionEvent2.getX(), motionEvent2.getY());
            ret = false;

            // look up the targets
            // either on scrollStart
            // or if directionLocked
            if ((scrollStart == true) || (directionLocked == true)) {

                this.previousHorizontal = this.horizontalTarget;
                this.previousVertical = this.verticalTarget;

                // reset targets to re lookup
                this.horizontalTarget = null;
                this.verticalTarget = null;

                // compare deltas to lock at highest
                if (Math.abs(xDelta) > Math.abs(yDelta)) {
                    ret = scrollHorizontalFirst(point, xDelta, yDelta);
                } else {
                    ret = scrollVerticalFirst(point, xDelta, yDelta);
                }

                // reset direction lock if next time one of the targets is different
                if (scrollStart == false) {
                    if ((this.previousHorizontal != this.horizontalTarget) || (this.previousVertical != this.verticalTarget)) {
                        this.directionLocked = false;
                    }
                }

                // reset direction lock if the target does not implement LayoutContainerEventWellListener
                if (!(this.horizontalTarget instanceof LayoutContainerEventWellListener)) {
                    directionLocked = false;
                }

                scrollStart = false;
            }

            // If the target returns a DispatchNotHandled, reset the target on next scroll event

            // handle horizontal scroll event on the target
            if (this.horizontalTarget != null) {

                // DispatchNotHandled on the axis the gesture runs along (or Pan) schedules a
                // lookup on the next event, letting another well take over. When both axes share
                // one well, it gets both onHorizontalScroll and onVerticalScroll on every event.
                if (this.horizontalTarget.onHorizontalScroll(motionEvent2, xDelta) == ITouchEventWell.DispatchResult.DispatchNotHandled) {
                    // reset internal direction lock as scroll is handled differentially on next scroll event
                    if (this.scrollDirection == ScrollDirection.Horizontal || this.scrollDirection == ScrollDirection.Pan) {
                        this.scrollStart = true;
                        this.directionLocked = true;
                    }
                }
            }

            // handle vertical scroll event on the target
            if (this.verticalTarget != null) {

                if (this.verticalTarget.onVerticalScroll(motionEvent2, yDelta) == ITouchEventWell.DispatchResult.DispatchNotHandled) {
                    // reset internal direction lock as scroll is handled differentially on next scroll event
                    if (this.scrollDirection == ScrollDirection.Vertical || this.scrollDirection == ScrollDirection.Pan) {
                        this.scrollStart = true;
                        this.directionLocked = true;
                    }
                }
            }
        }
        return ret;
    }

    private boolean scrollHorizontalFirst(Point2 point, float xDelta, float yDelta) {
        boolean ret;
        ret = this.handleHorizontalScroll(xDelta, point);
        // if no Horizontal target, try to handle vertical
        if (ret == false) {
            ret = this.handleVerticalScroll(yDelta, point);
            // handle Vertical Only
            if (ret == true) {
                this.scrollDirection = ScrollDirection.Vertical;
                // Both axes point at the same well after a successful lookup. onFling relies on
                // this.
                this.horizontalTarget = this.verticalTarget;
            }
        } else {
            this.scrollDirection = ScrollDirection.Horizontal;
            this.verticalTarget = this.horizontalTarget;
        }
        return ret;
    }

    private boolean scrollVerticalFirst(Point2 point, float xDelta, float yDelta) {
        boolean ret;
        ret = this.handleVerticalScroll(yDelta, point);
        // if no Vertical target, try to handle horizontal
        if (ret == false) {
            ret = this.handleHorizontalScroll(xDelta, point);
            // handle Horizontal Only
            if (ret == true) {
                this.scrollDirection = ScrollDirection.Horizontal;
                this.verticalTarget = this.horizontalTarget;
            }
        } else {
            this.scrollDirection = ScrollDirection.Vertical;
            this.horizontalTarget = this.verticalTarget;
        }
        return ret;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        // specific direction not needed for long press
        Direction direction = ITouchEventWell.Direction.None;
        Point2 point = this.toLocalPoint(motionEvent.getX(), motionEvent.getY());
        for (ITouchEventWell eventWell : this.eventWells) {
            if (eventWell != null) {
                if (eventWell.onGestureAt(GestureType.LongPress, direction, point) == true) {
                    onGestureHandled(eventWell, GestureType.LongPress, direction, point);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent downMotionEvent, MotionEvent upMotionEvent, float velocityX, float velocityY) {
        // Called inside gestureDetector.onTouchEvent for ACTION_UP, before onTouchEvent clears the
        // targets, so they are still set here. The well's return value is ignored.
        boolean ret = false;
        // Only fling when both directions share the same target
        if ((this.horizontalTarget == this.verticalTarget) && (this.horizontalTarget != null)) {
            horizontalTarget.onFling(downMotionEvent, upMotionEvent, velocityX, velocityY);
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        boolean ret = false;
        DispatchResult result = DispatchResult.NotHandled;
        // The target is chosen in onScaleBegin. On DispatchNotHandled, the pinch passes to the
        // next well after it that accepts Scale. The result is false when no well does.
        if (this.scaleTarget != null) {
            result = scaleTarget.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            if (result == DispatchResult.DispatchNotHandled) {
                this.scaleTarget = this.findScaleTarget(detector, this.scaleTarget);
                result = DispatchResult.NotHandled;
                if (this.scaleTarget != null) {
                    result = scaleTarget.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                }
            }
            ret = (result != DispatchResult.NotHandled);
        }
        return ret;
    }

    /**
     * Find a scale target, after the old one, that will take the scale event
     *
     * @param detector the ScaleGestureDetector
     * @param oldTarget the old target
     *
     * @return the ITouchEventWell interested by the scale gesture
     */
    public ITouchEventWell findScaleTarget(ScaleGestureDetector detector, ITouchEventWell oldTarget) {
        boolean ret;
        ITouchEventWell scaleTarget = null;
        Point2 point = this.toLocalPoint(detector.getFocusX(), detector.getFocusY());
        ret = false;
        // Wells up to and including oldTarget are skipped. The result is null when oldTarget is
        // last, absent or null.
        for (ITouchEventWell eventWell : this.eventWells) {
            if (ret == false) {
                ret = oldTarget == eventWell;
            } else {
                if (eventWell.onGestureAt(GestureType.Scale, Direction.None, point) == true) {
                    onGestureHandled(eventWell, GestureType.Scale, Direction.None, point);
                    scaleTarget = eventWell;
                    break;
                }
            }
        }
        return scaleTarget;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Point2 point = this.toLocalPoint(detector.getFocusX(), detector.getFocusY());
        for (ITouchEventWell eventWell : this.eventWells) {
            if (eventWell.onGestureAt(GestureType.Scale, Direction.None, point) == true) {
                onGestureHandled(eventWell, GestureType.Scale, Direction.None, point);
                this.scaleTarget = eventWell;
                break;
            }
        }
        // Always true, so the detector keeps reporting the pinch even when no well accepted it.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (this.scaleTarget != null) {
            this.scaleTarget.onGestureEnd(GestureType.Scale, Direction.None);
            notifyTouchListeners(this.scaleTarget, GestureType.Scale, Direction.None);
        }
        this.scaleTarget = null;
        // Blocks taps and scrolls until the next single-pointer event has been processed. The
        // finger still down after a pinch is not read as a tap.
        this.suppressTaps = true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        boolean ret = false;
        Point2 point = this.toLocalPoint(motionEvent.getX(), motionEvent.getY());
        for (ITouchEventWell eventWell : this.eventWells) {
            if (eventWell != null) {
                ret = eventWell.onGestureAt(GestureType.DoubleTap, Direction.None, point);
                if (ret) {
                    onGestureHandled(eventWell, GestureType.DoubleTap, Direction.None, point);
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        // Recorded so that onDown can recognise this exact event object.
        this.setDoubleTapEvent(motionEvent);
        // we let the GestureDetector handle double tap processing
        return false;
    }

    private void setDoubleTapEvent(MotionEvent motionEvent) {
        this.doubleTapEvent = motionEvent;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        boolean ret = false;
        if (this.suppressTaps == false) {
            Point2 point = this.toLocalPoint(motionEvent.getX(), motionEvent.getY());
            for (ITouchEventWell eventWell : this.eventWells) {
                if (eventWell != null) {
                    ret = eventWell.onGestureAt(GestureType.SingleTapUpConfirmed, Direction.None, point);
                    if (ret) {
                        onGestureHandled(eventWell, GestureType.SingleTapUpConfirmed, Direction.None, point);
                        break;
                    }
                }
            }
        }
        return ret;
    }




    ///////// POINT HANDLING

    // gesture Hit test point
    private Point2 hitPoint = new Point2();

    // Non point object to avoid allocation during processing
    private Point2 scratchPoint = new Point2();

    /**
     * Returns the shared scratchPoint, which the next call overwrites. Wells and callers must copy
     * it to keep it. With positionFromScreen, this view's screen origin is added: a view at (0,
     * 200) and a touch at (30, 40) give (30, 240). That path also overwrites mScreenLocation.
     */
    public Point2 toLocalPoint(float x, float y) {

        this.scratchPoint.x = x;
        this.scratchPoint.y = y;

        if (positionFromScreen) {
            this.getLocationOnScreen(this.mScreenLocation);
            this.scratchPoint.x += this.mScreenLocation[0];
            this.scratchPoint.y += this.mScreenLocation[1];
        }

        return this.scratchPoint;
    }

    public static void setClippingEnabled(boolean enabled) {
        clippingEnabled = enabled;
    }

    public static boolean isClippingEnabled() {
        return clippingEnabled;
    }

    // ------------ CLIPPING -----------

    @Override
    public void onClippingGesture(final Rect rect) {
        // RectListener receivers get the rect through the EventBus. Touch then stays disabled
        // until enableTouch is called.
        EventBus.getInstance().dispatch(new EventHandler1<RectListener>(RectListener.class) {
            @Override
            public void handle(RectListener listener) {
                listener.onRectChanged(rect);
            }
        });
        disableTouch();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (interceptNext) {
            interceptNext = false;
            ret = true;
        }else{
            ret = super.onInterceptTouchEvent(ev);
        }
        return ret;
    }

    public void requestInterceptNext() {
        this.interceptNext = true;
    }
    @Nullable
    public ITouchEventWell findWellAt(float x, float y) {
        ITouchEventWell ret = null;
        this.hitPoint.x = x;
        this.hitPoint.y = y;
        for (ITouchEventWell eventWell : eventWells) {
            if (eventWell.hitTest(this.hitPoint)) {
                ret = eventWell;
                break;
            }
        }
        return ret;
    }

    public boolean containsEventWell(ITouchEventWell eventWell){
        return eventWells.contains(eventWell);
    }
}
