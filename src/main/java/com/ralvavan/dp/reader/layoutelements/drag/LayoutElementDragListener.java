/*
 * Lets the user drag child LayoutElements around inside a MatchingLayoutElement. On a down gesture
 * the layout element names the child under the finger. That child is looked up in its map, moved
 * up its container's child order, and the finger's position inside it is recorded. Horizontal and
 * vertical scroll callbacks then move the child one axis at a time, pass the new bounds through
 * setLegalBounds, and check drop targets in HOOVER mode. A touch up does a final DROP check and
 * ends the drag. The container's screen position is read once and cached until resetScreenOffset
 * is called.
 */
package com.ralvavan.dp.reader.layoutelements.drag;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.DragAndDropDescription;

/**
 * It permits to move a LayoutElement that can contain other LayoutElement as
 * its children.
 */
public class LayoutElementDragListener extends LayoutElementEventWellListener<MatchingLayoutElement> {

    // ----------------------------------------------
    // Private fields
    // ----------------------------------------------

    /**
     * The LayoutElement that has to be dragged.
     */
    private LayoutElement<?> draggedElement = null;

    /**
     * The view offset relative to the whole screen.
     */
    private int[] screenOffset = new int[2];

    /**
     * The offset between the touch event and the view where the event is caught.
     */
    private int[] dragOffset = new int[2];

    /**
     * Block the user interaction from this view.
     */
    private boolean blocked = false;

    /**
     * True until screenOffset has been filled from the container's location on screen.
     * resetScreenOffset sets it again so the next gesture reads the location afresh.
     */
    private boolean needsScreenOffset = true;

    /**
     * When true, gestures other than TouchUp skip the switch and the scroll callbacks move
     * nothing. A drag already in progress can still be ended and dropped.
     */
    private boolean frozen = false;

    // ----------------------------------------------
    // Constructors
    // ----------------------------------------------

    /**
     * Instantiates a new {@link LayoutElementDragListener}.
     * 
     * @param layoutElement
     *            the LayoutElement that uses the OnTouchListener
     */
    public LayoutElementDragListener(MatchingLayoutElement layoutElement) {
        super(layoutElement);
    }

    // ----------------------------------------------
    // Public methods
    // ----------------------------------------------

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setFrozen(boolean value) {
        this.frozen = value;
    }

    // ----------------------------------------------
    // Override methods
    // ----------------------------------------------

    @Override
    public boolean onGestureAt(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction d, Constants.Point2 point) {
        // An element that is not VISIBLE never starts or drives a drag, whatever the superclass
        // accepts.
        boolean acceptTouch = super.onGestureAt(gestureType, d, point);
        acceptTouch = acceptTouch && this.getLayoutElement().getVisibility() == View.VISIBLE;

        // While blocked the gesture is reported as consumed and nothing else runs, not even the
        // screen offset read.
        if (!blocked) {

            // screenOffset is read here, before the switch, so recordTouchOffset and both scroll
            // callbacks can turn touch coordinates into positions inside the container.
            if (this.needsScreenOffset) {
                this.layoutElement.getLayoutContainerParent().getLocationOnScreen(this.screenOffset);
                this.needsScreenOffset = false;
            }

            // TouchUp is let through even when frozen, so a drag begun before freezing still gets
            // its DROP and clears draggedElement.
            if (acceptTouch && (!frozen || gestureType == ITouchEventWell.GestureType.TouchUp)) {
                switch (gestureType) {
                case OnDown:
                    String caught;
                    // handleEvent returns the map key of the child under the point. A null or
                    // empty key declines the gesture before draggedElement is assigned.
                    caught = this.getLayoutElement().handleEvent(point);
                    if (TextUtils.isEmpty(caught)) {
                        return false;
                    } else {
                        draggedElement = this.layoutElement.getLEMap().get(caught);
                        if (draggedElement != null) {
                            LayoutContainer container = draggedElement.getLayoutContainerParent();
                            if (container != null) {
                                // Removing and re-adding at getChildCount() - 1, taken after the
                                // removal, puts the child second to last. With 5 children, 4
                                // remain, so it is inserted at index 3, just before the last one.
                                container.removeView(draggedElement);
                                container.addView(draggedElement, container.getChildCount() - 1);
                            }
                        }
                    }
                    // This must come after draggedElement is assigned, because the offset is
                    // measured against that element's current origin.
                    recordTouchOffset(point);
                    // We set the view on front to be sure it as the higher step
                    this.getLayoutElement().getLayoutContainerParent().bringChildToFront(this.draggedElement);
                    break;

                case TouchUp:
                    if (draggedElement != null) {
                        // A drop either places the element in the target found or calls
                        // removeElement. Then the drag state and offset are cleared.
                        applyDropState(DragAndDropDescription.DragBehavior.DROP);
                        draggedElement = null;
                        resetTouchOffset();
                    }
                    // A touch up is never reported as consumed, even when it ended a drag.
                    return false;

                case ScrollHorizontal:
                    // Scroll gestures are claimed only while a drag is active.
                    return draggedElement != null;

                case ScrollVertical:
                    return draggedElement != null;

                default:
                    return false;
                }
            } else {
                // Reached when the touch is not accepted, or when frozen and the gesture is not
                // TouchUp. A visible frozen element therefore still claims gestures without acting
                // on them.
                return acceptTouch;
            }
            // Only a down gesture that found a non-empty key reaches this line.
            return true;
        } else {
            return true;
        }
    }

    @Override
    public boolean onGestureEnd(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction d) {
        // Neither this method nor onGestureCancel clears draggedElement. Only a TouchUp in
        // onGestureAt ends a drag.
        return false;
    }

    @Override
    public ITouchEventWell.DispatchResult onHorizontalScroll(MotionEvent e, float velocity) {
        if (this.blocked) {
            return ITouchEventWell.DispatchResult.Handled;
        }
        if (draggedElement != null && !frozen) {

            int padLeft = this.draggedElement.getLayoutContainerParent().getPaddingLeft();
            // The event x minus the cached container x and its left padding gives a position in
            // the container's content area. Subtracting dragOffset keeps the finger on the same
            // spot of the element. Example: x 320, screenOffset 40, padding 10, dragOffset 50 give
            // origin.x 220.
            double dx = e.getX() - screenOffset[0] - padLeft;

            this.draggedElement.getBounds().origin.x = (dx - dragOffset[0]);

            // Order matters: set the origin, pass the bounds through setLegalBounds, then
            // applyLayoutParams pushes them to the view.
            layoutElement.setLegalBounds(this.draggedElement);
            this.draggedElement.applyLayoutParams();
            // Drop targets are checked on every move, not only on release.
            applyDropState(DragAndDropDescription.DragBehavior.HOOVER);
            return ITouchEventWell.DispatchResult.Handled;

        } else {
            return ITouchEventWell.DispatchResult.NotHandled;
        }
    }

    @Override
    public ITouchEventWell.DispatchResult onVerticalScroll(MotionEvent e, float velocity) {
        if (this.blocked) {
            return ITouchEventWell.DispatchResult.Handled;
        }
        if (draggedElement != null && !frozen) {

            int padTop = this.draggedElement.getLayoutContainerParent().getPaddingTop();
            // This is the same computation as the horizontal case, on the y axis with the top
            // padding.
            double dy = e.getY() - screenOffset[1] - padTop;

            this.draggedElement.getBounds().origin.y = (dy - dragOffset[1]);

            layoutElement.setLegalBounds(this.draggedElement);
            this.draggedElement.applyLayoutParams();
            applyDropState(DragAndDropDescription.DragBehavior.HOOVER);

            return ITouchEventWell.DispatchResult.Handled;

        } else {
            return ITouchEventWell.DispatchResult.NotHandled;
        }
    }

    // ----------------------------------------------
    // Private methods
    // ----------------------------------------------
    private void applyDropState(DragAndDropDescription.DragBehavior behaviour) {
        // findDropTarget gives the key of a matching target or null. A key places the element
        // there, and null calls removeElement.
        String keyTarget = this.layoutElement.findDropTarget(this.draggedElement, behaviour);
        if (keyTarget != null) {
            this.layoutElement.placeElement(this.draggedElement, keyTarget);
        } else {
            this.layoutElement.removeElement(this.draggedElement);
        }

    }

    /**
     * Resets the offset between the touch event and the dragged view.
     */
    private void resetTouchOffset() {
        dragOffset[0] = 0;
        dragOffset[1] = 0;
    }

    @Override
    public boolean onGestureCancel(ITouchEventWell.GestureType gest, ITouchEventWell.Direction d) {
        return false;
    }

    /**
     * This only marks the screen offset stale. It is re-read at the start of the next onGestureAt
     * that is not blocked.
     */
    public void resetScreenOffset() {
        this.needsScreenOffset = true;
    }

    private void recordTouchOffset(Constants.Point2 point) {
        // This is a no-op when no child was found for the key, and the previous offset stays.
        // Example: point.x 300, screenOffset 40, padding 10, origin.x 200 give dragOffset 50.
        // Values are truncated to int.
        if (this.draggedElement != null) {
            int padLeft = this.draggedElement.getLayoutContainerParent().getPaddingLeft();
            int padTop = this.draggedElement.getLayoutContainerParent().getPaddingTop();
            double dx = point.x - screenOffset[0] - padLeft;
            double dy = point.y - screenOffset[1] - padTop;

            dragOffset[0] = (int) (dx - draggedElement.getBounds().origin.x);
            dragOffset[1] = (int) (dy - draggedElement.getBounds().origin.y);
        }
    }

}
