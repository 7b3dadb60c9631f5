/*
 * Moves the selected body of a tilt physics layer from touch gestures. A scroll gesture first
 * freezes the selected body by zeroing its gravity scale, restitution and velocity. Each
 * horizontal scroll event then turns the distance between the finger and the body's centre into a
 * velocity for the controller's applyDragForce. A stop runnable, posted on the event listener's
 * handler, zeroes the velocity if no further scroll arrives within STOP_DELAY ms. Ending the
 * scroll restores gravity scale from friction and restitution from element heights, then
 * deselects, while a fling releases the body with a velocity scaled from the fling speed.
 */
package com.ralvavan.dp.reader.layoutelements.physics;

import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

/**
 * Custom touch well class for physics layer body.
 */
public class ScrollPhysicsListener extends LayoutElementEventWellListener<TiltPhysicsLayoutElement> {

    /**
     * DAMPING × MAX_VELOCITY = 0.3 per pixel of offset on an axis far from the centre; DAMPING × 2
     * = 0.04 on an axis near it.
     */
    private final static float DAMPING = 0.02f;
    private final static float MAX_VELOCITY = 15f;
    /**
     * Milliseconds the stop runnable waits after the latest scroll event before zeroing velocity.
     */
    private final static long STOP_DELAY = 100;

    /**
     * Reused by toLocalPoint to receive the view's screen position without allocating on each move
     * event.
     */
    private int[] screenOffset = new int[2]; // Helper

    /**
     * Reads the selection when it runs, not when it is posted, so it halts whatever body is
     * selected then and does nothing if there is none.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            if (controller.getSelected() != null) {
                controller.getSelected().getBody().setLinearVelocity(new Vec2(0f, 0f));
            }
        }
    };
    private PhysicsController controller;
    /**
     * Reused for every drag force; computeDragOffset and onFling overwrite both components before
     * passing it on.
     */
    private PointF velocity = new PointF(0f, 0f);
    /**
     * Cleared when a gesture starts while a body is selected, and set again in onGestureEnd.
     */
    private boolean touchActive = true;
    /**
     * Set by onFling so that the next computeDragOffset skips its own force and leaves the fling
     * velocity in place.
     */
    private boolean scrollPending = false;

    public ScrollPhysicsListener(TiltPhysicsLayoutElement layoutElement, PhysicsController controller) {
        super(layoutElement);
        this.controller = controller;
    }

    @Override
    public boolean onGestureAt(ITouchEventWell.GestureType gestureType,
                               ITouchEventWell.Direction direction,
                               Constants.Point2 point) {

        boolean touched = false;

        // Without a selection, nothing is changed and false is returned.
        if (controller.hasSelection()) {
            controller.setHeld(false);
            touchActive = false;
            // Only scroll gestures return true; TouchUp and Scale end the selection but still
            // return false.
            if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal || gestureType == ITouchEventWell.GestureType.ScrollVertical) {

                touched = true;
                controller.setHeld(false);
                velocity.x = 0;
                velocity.y = 0;

                // For the first element the value goes to getFixtureList(), and for every later one
                // to getFixtureList().getNext().
                // onTouch later writes each element's height into the same slots.
                controller.getSelected().getBody().setGravityScale(0);
                for (int i = 0; i < controller.getSelected().getElements().size(); i++) {
                    if (i == 0) {
                        controller.getSelected().getBody().getFixtureList().setRestitution(0);
                    } else {
                        controller.getSelected().getBody().getFixtureList().getNext().setRestitution(0);
                    }
                }

                // With gravity, velocity and spin all zeroed, the body stays still until
                // computeDragOffset applies a drag force.
                controller.getSelected().getBody().setLinearVelocity(new Vec2(0, 0));
                controller.getSelected().getBody().setAngularVelocity(0);

            } else if (gestureType == ITouchEventWell.GestureType.TouchUp) {
                // The selection is read to restore gravity scale from getFriction() before
                // deselect is called.
                controller.stopMovingSelected();
                controller.getSelected().getBody().setGravityScale(controller.getSelected().getFriction());
                controller.deselect();
                controller.getContactListener().setEnabled(false);
            }
            else if (gestureType == ITouchEventWell.GestureType.Scale) {
                // Unlike TouchUp, Scale marks the body held and releases it instead of stopping
                // it.
                controller.setHeld(true);
                controller.releaseSelected();
                controller.getSelected().getBody().setGravityScale(controller.getSelected().getFriction());
                controller.deselect();
                controller.getContactListener().setEnabled(false);
            }
        }

        return touched;
    }

    @Override
    public boolean onGestureEnd(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
        PhysicsBody selectedElement = controller.getSelected();
        if (selectedElement != null) {
            touchActive = true;
            if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal || gestureType == ITouchEventWell.GestureType.ScrollVertical) {

                // Cancels any pending stop so it cannot zero the velocity after the body is handed
                // back to gravity.
                controller.getEventListener().getHandler().removeCallbacks(stopRunnable);

                Vec2 v = controller.getSelected().getBody().getLinearVelocity();
                // Example: v = (0.4, -0.5) sums to 0.9 < 1 and is zeroed; v = (0.8, -0.5) sums to
                // 1.3 and the body keeps drifting.
                if (Math.abs(v.x) + Math.abs(v.y) < 1) {
                    controller.getSelected().getBody().setLinearVelocity(new Vec2(0, 0));
                }

                controller.getSelected().getBody().setGravityScale(controller.getSelected().getFriction());
                for (int i = 0; i < controller.getSelected().getElements().size(); i++) {
                    if (i == 0) {
                        controller.getSelected().getBody().getFixtureList().setRestitution(controller.getSelected().getElements().get(i).getHeight());
                    } else {
                        controller.getSelected().getBody().getFixtureList().getNext().setRestitution(controller.getSelected().getElements().get(i).getHeight());
                    }
                }

                // Deselect comes last, because every step above reads the selection.
                controller.setHeld(true);
                controller.getContactListener().setEnabled(false);
                controller.stopMovingSelected();
                controller.deselect();
            }
        }
        // Delegates to the base class whether or not a body was selected, and returns its result.
        return super.onGestureEnd(gestureType, direction);
    }

    @Override
    public boolean onGestureCancel(ITouchEventWell.GestureType gestureType, ITouchEventWell.Direction direction) {
        // Cancelled gestures leave the selection and the body settings unchanged.
        return false;
    }

    /**
     * Example: raw (400, 300) with the element on screen at (100, 50) gives (300, 250); fractions
     * are truncated by the int casts.
     */
    private Constants.Point2 toLocalPoint(double rawX, double rawY) {
        layoutElement.getLocationOnScreen(screenOffset);
        return new Constants.Point2((int) (rawX - screenOffset[0]),
                (int) (rawY - screenOffset[1]));
    }

    /**
     * Computes a drag vector from the finger's offset to the body's centre and copies it into
     * velocity with x negated. It applies that velocity unless a fling is pending, then re-arms
     * the stop timer.
     */
    private Vec2 computeDragOffset(MotionEvent event) {

        final Vec2 dragOffset = new Vec2(0f, 0f);
        PhysicsBody physicsBody = controller.getSelected();

        // With no selection, dragOffset stays (0, 0), so a zero velocity is still passed to
        // applyDragForce unless a fling is pending.
        if (physicsBody != null) {

            Body body = physicsBody.getBody();

            LayoutElement element = controller.getEventListener();
            /**
             * Calcul du centre de l'image par rapport au
             * parent layout et du point de touché
             * puis déduction entre les deux valeurs pour
             * get un drag
             */
            final Constants.Point2 localPoint = this.toLocalPoint(event.getRawX(), event.getRawY());
            float eventX = (float) localPoint.x;
            float eventY = (float) localPoint.y;

            float imageCenterX = 0f;
            float imageCenterY = 0f;

            // Older platforms subtract getLeft/getTop; newer ones use getX/getY, which on Android
            // also include the view's translation.
            if (Build.VERSION.SDK_INT <16) {
                // Example: body x 2.0 × 50 = 100, times parent scale 1.5 = 150, minus left 30,
                // plus padding 10 = 130 px. The y value is negated.
                imageCenterX = (body.getPosition().x * 50) * (float) layoutElement.getParentScale() - (element.getLeft()) + element.getLayoutContainerParent().getPaddingLeft();
                imageCenterY = -(body.getPosition().y * 50) * (float) layoutElement.getParentScale() - element.getTop() + element.getLayoutContainerParent().getPaddingTop();
            } else {
                imageCenterX = (body.getPosition().x * 50) * (float) layoutElement.getParentScale() - (element.getX()) + element.getLayoutContainerParent().getPaddingLeft();
                imageCenterY = -(body.getPosition().y * 50) * (float) layoutElement.getParentScale() - element.getY() + element.getLayoutContainerParent().getPaddingTop();
            }


            // An axis whose finger-to-centre gap is over 20 px gets factor 0.3, and one within 20
            // px gets 0.04. Example: an x gap of 100 gives 30, while an x gap of 10 gives 0.4.
            if (Math.abs(Math.abs(localPoint.x) -  Math.abs(imageCenterX)) > 20 && Math.abs(Math.abs(localPoint.y) - Math.abs(imageCenterY)) > 20) {
                dragOffset.x = (eventX - imageCenterX) * DAMPING * MAX_VELOCITY;
                dragOffset.y = (eventY - imageCenterY) * -DAMPING * MAX_VELOCITY;
            }
            else if (Math.abs(Math.abs(localPoint.x) -  Math.abs(imageCenterX)) > 20) {
                dragOffset.x = (eventX - imageCenterX) * DAMPING * MAX_VELOCITY;
                dragOffset.y = (eventY - imageCenterY) * -DAMPING * 2f;
            }
            else if (Math.abs(Math.abs(localPoint.y) - Math.abs(imageCenterY)) > 20) {
                dragOffset.x = (eventX - imageCenterX) * DAMPING * 2f;
                dragOffset.y = (eventY - imageCenterY) * -DAMPING * MAX_VELOCITY;
            }
            else {
                dragOffset.x = (eventX - imageCenterX) * DAMPING * 2f;
                dragOffset.y = (eventY - imageCenterY) * -DAMPING * 2f;
            }
        }
        // Only x is negated here, because dragOffset.y already carries the minus sign.
        velocity.x = -dragOffset.x;
        velocity.y = dragOffset.y;

        // The flag is reset whether or not the force was skipped, so each fling suppresses only
        // one drag.
        if (!scrollPending) {
            controller.applyDragForce(velocity);
        }
        scrollPending = false;

        // Schedule a stop
        scheduleStop();

        return dragOffset;
    }

    /**
     * Removing before posting keeps one pending stop, so the body halts STOP_DELAY ms after the
     * latest scroll, not after the first.
     */
    private void scheduleStop() {
        final Handler h = controller.getEventListener().getHandler();
        h.removeCallbacks(stopRunnable);
        h.postDelayed(stopRunnable, STOP_DELAY);
    }

    @Override
    public ITouchEventWell.DispatchResult onHorizontalScroll(MotionEvent event, float distance) {
        // The distance argument is unused here; the drag comes from the finger position alone.
        computeDragOffset(event);
        return ITouchEventWell.DispatchResult.NotHandled;
    }

    /**
     * Vertical scrolls apply no force but push back the stop timer, so the current velocity lasts
     * until 100 ms after the last scroll of either kind.
     */
    @Override
    public ITouchEventWell.DispatchResult onVerticalScroll(MotionEvent event, float distance) {
        // Schedule a stop
        scheduleStop();
        return ITouchEventWell.DispatchResult.NotHandled;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if (controller.getSelected() != null) {
            // Example: a fling of (-2000, 600) px/s gives velocity (10, -3); both axes are negated
            // here, while computeDragOffset negates only x.
            velocity.x = -velocityX * 0.005f;
            velocity.y = -velocityY * 0.005f;
            scrollPending = true;
            controller.releaseSelected();
            controller.applyDragForce(velocity);
        }
        // Returns false even when a fling velocity was applied.
        return false;
    }
}
