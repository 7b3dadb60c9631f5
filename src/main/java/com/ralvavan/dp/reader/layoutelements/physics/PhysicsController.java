/*
 * Runs a JBox2D physics simulation for a layout and keeps the layout's views in step with it.
 * start builds the world: it walls in the container view with addBorders, then makes one body per
 * item from its view's bounds, with fixtures built by createCircleFixture or createSquareFixture.
 * Pixels become world units at 0.02, and world units become pixels at 50 times scale. A single
 * static TaskScheduler thread, shared by every controller, runs stepTask about every 16 ms once
 * setPaused(false) is called, and each step only advances the world while setRunning(true) is also
 * in effect. Each step copies body positions and angles into the PhysicsBody items and posts
 * updateTask to the UI handler, which moves and rotates the views and fires zone actions. Touch,
 * drag, pin and reset methods act on the selected body and its group, and stop and destroyWorld
 * tear things down.
 */
package com.ralvavan.dp.reader.layoutelements.physics;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.DropZoneDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.ElementLayout;
import com.ralvavan.dp.reader.model.layoutelements.physics.ElementTag;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.utils.SafeHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ScheduledFuture;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

/**
 * Controller for the physics simulation of a layout.
 */
public class PhysicsController {

    /**
     * Static, so every controller shares this scheduler and its single worker thread; cancelling
     * or clearing affects tasks queued by any instance.
     */
    private static TaskScheduler scheduler = new TaskScheduler();

    /**
     * Drops every queued task from every controller and interrupts the worker, whose sleep then
     * throws and ends its loop. The thread reference is forgotten so the next scheduleRepeating
     * starts a new thread. Clearing current stops a task that is running right now from being
     * rescheduled when it returns.
     */
    public static void clearScheduler() {
        scheduler.tasks.clear();
        if (scheduler.thread != null) {
            scheduler.thread.interrupt();
            scheduler.thread = null;
        }
        scheduler.current = null;
    }

    /**
     * The scheduled repeating task.
     */
    private ScheduledFuture updateFuture = null;
    /**
     * Event listener that will be notify of events.
     */
    private TiltPhysicsLayoutElement eventListener;

    /**
     * Starts true so that the first setPaused(false) counts as a change and schedules stepTask; a
     * setPaused(true) before that does nothing.
     */
    private boolean paused = true;

    /**
     * The handler for UI actions.
     */
    private final Handler handler = SafeHandler.getInstance().createHandler();
    /**
     * The layout elements by name.
     */
    private Map<String, LayoutElement<?>> elements;

    /**
     * The data model of this class.
     */
    private DropZoneDescription layout;
    /**
     * Gates stepTask together with paused, and also gates pulsing of sensor views inside
     * stepPhysics; only setRunning changes it.
     */
    private boolean running = false;
    /**
     * Set by applyDragForce in required layouts and cleared by resetWorld and destroyWorld; while
     * it is true, startPulse starts no animation.
     */
    private boolean dragging = false;
    /**
     * The world controlling our simulation.
     */
    private World world;
    /**
     * Animation for highlighting dropzone interaction.
     */
    private Animation pulseAnimation;

    /**
     * Set at the end of start even when an interrupt cut the body loop short, so it means start
     * returned, not that every body exists.
     */
    private boolean initialized = false;

    /**
     * Called on the scheduler thread after each physics step, not on the UI thread.
     */
    public interface UpdateListener {
        public void onUpdate();
    }

    private UpdateListener updateListener = null;

    /**
     * Vector used as gravity when the layout shuffles.
     */
    private PointF dragVector;

    /**
     * Multiplies the world-to-pixel factor 50 in updateTask; resetWorld puts it back to 1.0.
     */
    private Double scale;

    /**
     * The tactile object currently being dragged by the user.
     */
    private PhysicsBody selected;

    /**
     * Mirrors the enabled state of the contact listener, which setHeld sets.
     */
    private boolean held;

    /**
     * Whether the world has been destroyed or not built yet.
     */
    private boolean worldDestroyed;

    /**
     * Only read in stepPhysics for shuffle layouts, where it replaces gravity each step. The
     * PointF reference itself is kept, so later changes to that object take effect on the next
     * step.
     */
    public void setDragVector(PointF _dragVector) {
        dragVector = _dragVector;
    }

    /**
     * Despite the parameter name, this is the scale factor that updateTask applies when converting
     * body positions to view pixels.
     */
    public void setScale(double sensibility) {
        scale = sensibility;
    }

    /**
     * The touch contact listener for required targets.
     */
    private ContactListener contactListener;

    /**
     * Only prepares state; no world exists until start. worldDestroyed begins true, so
     * destroyWorld called before start only resets the flags. layout must be assigned before
     * initPulseAnimation, which reads its opacity.
     */
    public PhysicsController(DropZoneDescription layout, Map<String, LayoutElement<?>> elements, TiltPhysicsLayoutElement eventListener) {
        this.eventListener = eventListener;
        this.elements = elements;
        this.layout = layout;

        initPulseAnimation();

        dragVector = new PointF();

        worldDestroyed = true;
        scale = 1.0;
        held = false;

        // Contact listener for sensor groups.
        contactListener = new ContactListener(this.layout.getZones());

        // A 16 ms interval gives about 60 steps a second, matching the fixed 1/60 s time step in
        // stepPhysics.
        stepDelay = 16;

    }

    /**
     * Builds the pulse only when the layout opacity is not 1; otherwise pulseAnimation stays null
     * and startPulse never animates. The view scales about its center from the opacity value to
     * full size over 900 ms, then reverses, forever. With an opacity of 0.8, the view swings
     * between 80% and 100% of its size.
     */
    private void initPulseAnimation() {
        if (this.layout.getOpacity() != 1) {
            pulseAnimation = new ScaleAnimation(layout.getOpacity(), 1.0f, layout.getOpacity(), 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                            0.5f);
            pulseAnimation.setDuration(900L);
            pulseAnimation.setRepeatMode(Animation.REVERSE);
            pulseAnimation.setRepeatCount(Animation.INFINITE);
        }
    }

    /**
     * Keeps the flag and the listener's enabled state equal. The drag and release methods read
     * held, and updateTask reads the listener state before firing TouchUpInside zones.
     */
    public void setHeld(boolean held) {
        this.held = held;
        this.contactListener.setEnabled(held);
    }

    /**
     * Start the world!
     */
    public void start() {

        // Cleared first so that destroyWorld will tear down this world even if the build below is
        // interrupted.
        worldDestroyed = false;
        // Default gravity vector.
        Vec2 gravity = new Vec2(0, -layout.getScale());
        // World y grows upward while screen y grows downward, so a negative y gravity pulls bodies
        // toward the bottom of the screen, with the layout scale as its strength.
        world = new World(gravity);
        world.setAllowSleep(true);
        world.setContinuousPhysics(false);

        if (layout.getZones() != null)
            world.setContactListener(contactListener);

        // Borders are built before the item loop, and addBorders appends its own border item to
        // layout.getItems(), so that item is also visited by the loop below.
        addBorders();

        // For each element in the layout...
        for (final PhysicsBody body : layout.getItems()) {

            // Stop when the thread is interrupted.
            if (Thread.interrupted()) {
                // Thread.interrupted clears the flag as it reads it, so the outer loop stops here
                // while the work done so far stays in place.
                Log.d("DEBUG", "Interrupting world creation..");

                break;
            }

            final BodyDef bodyDef = new BodyDef();

            // Get the element with the corresponding name.
            final LayoutElement<?> e = elements.get(body.getDescription());

            // Items with no view under their description get no Box2D body and keep a null
            // getBody().
            if (e != null) {

                // Sensor views are tagged with their body name so the touch listener can find the
                // body. Their gestures are blocked, and a touch makes the matching body the
                // selection that applyDragForce moves.
                if (body.isSensor()) {

                    e.setTag(body.getBodyName());
                    e.setBlockGesture(true);
                    e.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            for (PhysicsBody b : getElementList()) {

                                if (b.getBodyName() == v.getTag()) {
                                    selected = b;

                                }
                            }

                            // Returning false leaves the touch unconsumed, so the view's other
                            // handlers still see the event.
                            return false;
                        }
                    });
                }

                // View center in pixels with y negated into world orientation. For example, bounds
                // with origin (100, 200) and size 50×40 give (125, -220).
                body.setPosition(new PointF((float) (e.getBounds().origin.x + e.getBounds().size.width / 2), (float) -(e.getBounds().origin.y + e.getBounds().size.height / 2)));
                // Set start position.
                body.setStartPosition(new PointF(body.getPosition().x, body.getPosition().y));
                // Start position and anchor both keep the pixel center. resetWorld converts the
                // start position with 0.02, and locked parts measure their offsets from the anchor.
                body.setAnchor(new PointF(body.getPosition().x, body.getPosition().y));

                // The size is truncated to whole pixels.
                body.setSize(new Point((int) e.getBounds().size.width, (int) e.getBounds().size.height));

                if (!body.isBullet()) {
                    // If element is free floating
                    float randomCoordinate = (float) Math.random() * 2f + 1f;
                    // A random value in [1, 3) replaces both coordinates, which puts the body 0.02
                    // to 0.06 world units from the origin. The anchor keeps the real center.
                    body.setAnchor(body.getPosition());
                    body.setPosition(new PointF(randomCoordinate, randomCoordinate));
                }
                // Body position in world units.
                bodyDef.position.set(body.getPosition().x * 0.02f, body.getPosition().y * 0.02f);
                // Degrees to radians, so 90 becomes about 1.571.
                bodyDef.angle = (float) (Math.PI * body.getAngle() / 180f);

                // Static for visible items, dynamic otherwise.
                if (body.isVisible()) {
                    bodyDef.type = BodyType.STATIC;
                    bodyDef.userData = body;

                } else {
                    bodyDef.type = BodyType.DYNAMIC;
                    bodyDef.userData = body;
                }

                Body bodyShape = world.createBody(bodyDef);
                // Places the body at the same world position with angle 0, which replaces the
                // angle set through bodyDef.
                bodyShape.setTransform(new Vec2(body.getPosition().x * 0.02f, body.getPosition().y * 0.02f), 0);
                // Bodies with gravity enabled cannot rotate; the others can, and their views get a
                // centered pivot below so rotation turns them about their middle.
                bodyShape.setFixedRotation(body.isGravityEnabled());

                if (!body.isGravityEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    // View properties are changed on the handler's thread, not on the thread that
                    // runs start.
                    handler.post(new Runnable() {

                        @Override
                        @SuppressLint("NewApi")
                        public void run() {

                            e.setPivotX((float) (e.getBounds().size.width / 2));
                            e.setPivotY((float) (e.getBounds().size.height / 2));
                        }
                    });
                }

                // In normal layouts the item's restitution value is used as linear damping; in
                // maze layouts it is used as angular damping instead, and linear damping is fixed
                // at 0.2.
                if (!layout.isMaze()) {
                    bodyShape.setLinearDamping(body.getRestitution());
                    bodyShape.setAngularDamping(0.1f);
                } else {
                    bodyShape.setLinearDamping(0.2f);
                    bodyShape.setAngularDamping(body.getRestitution());
                }

                if (body.isSensor()) {
                    // Bullet bodies get continuous collision checks against other dynamic bodies.
                    bodyShape.setBullet(true);
                }

                // Links the item to its Box2D body; later code reaches the body through getBody().
                body.setBody(bodyShape);

                // For each box/shape of this element...
                for (ElementLayout part : body.getElements()) {

                    // If stopping
                    if (Thread.interrupted()) {
                        Log.d("DEBUG", "Interrupting shapes creation....");
                        break;
                    }

                    Fixture f = null;

                    // Parts with no alignment get no fixture, and so does any alignment other than
                    // CIRCLE or SQUARE.
                    if (part.getAlignment() != null) {
                        switch (part.getAlignment()) {
                        case CIRCLE:

                            FixtureDef tmpCircle = createCircleFixture(part, e, body);

                            if (tmpCircle != null)
                                f = bodyShape.createFixture(tmpCircle);

                            break;

                        case SQUARE:

                            FixtureDef tmpSquare = createSquareFixture(part, e, body);

                            if (tmpSquare != null)
                                f = bodyShape.createFixture(tmpSquare);

                            break;
                        }

                        // The part label becomes the fixture's user data, so contact handling can
                        // tell the parts apart.
                        if (f != null)
                            f.setUserData(part.getLabel());
                    }
                }
            }
        }

        initialized = true;

    }

    /**
     * Sizes the part, and changes it in place, before building a circle fixture. An unlocked part
     * takes the smaller side of the item's view as its diameter and sits at the body's center. A
     * 60×40 view gives a width of 40 and a radius of 0.4 world units. Density, friction,
     * restitution and the sensor flag come from marginTop, spacing, height and hidden on the part.
     */
    public FixtureDef createCircleFixture(ElementLayout part, LayoutElement<?> e, PhysicsBody body) {

        if (part.isLocked() == false) {
            // When the sides are equal, the first branch takes the width, which is the same value.
            if (e.getBounds().size.width <= e.getBounds().size.height) {
                part.setWidth((float) e.getBounds().size.width);
            }

            else if (e.getBounds().size.height <= e.getBounds().size.width) {
                part.setWidth((float) e.getBounds().size.height);
            }

            part.setOffset(new PointF(0, 0));
        }

        else {
            // When locked, size comes from the element named by the part label, and the offset is
            // that element's center relative to the body's anchor, with y negated. If no
            // such element exists, the method returns null.
            LayoutElement<?> toRelativeTo = elements.get(part.getLabel());
            if (toRelativeTo != null) {

                if (toRelativeTo.getBounds().size.width <= toRelativeTo.getBounds().size.height) {
                    part.setWidth((float) toRelativeTo.getBounds().size.width);

                    // Worked example: a target view at origin (100, 50) with size 40×40 and an
                    // anchor of (150, -100) gives x = 100 + 20 - 150 = -30 and y = -(70 + (-100))
                    // = 30. Adding the negative anchor y subtracts its pixel y, and negating the
                    // result turns the screen offset into world orientation.
                    part.setOffset(new PointF((float) (toRelativeTo.getBounds().origin.x + toRelativeTo.getBounds().size.width / 2 - body.getAnchor().x), (float) -(toRelativeTo
                                    .getBounds().origin.y + toRelativeTo.getBounds().size.height / 2 + body.getAnchor().y)));
                }

                else if (toRelativeTo.getBounds().size.height <= toRelativeTo.getBounds().size.width) {
                    part.setWidth((float) toRelativeTo.getBounds().size.height);

                    part.setOffset(new PointF((float) (toRelativeTo.getBounds().origin.x + toRelativeTo.getBounds().size.width / 2 - body.getAnchor().x), (float) -(toRelativeTo
                                    .getBounds().origin.y + toRelativeTo.getBounds().size.height / 2 + body.getAnchor().y)));
                }
            }

            else {
                return null;
            }
        }

        // Describe a circular part in world units.
        CircleShape circle = new CircleShape();
        // The half width in pixels is converted to world units, and the offset moves the circle
        // away from the body origin.
        circle.m_radius = part.getWidth() / 2 * 0.02f;
        circle.m_p.set(part.getOffset().x * 0.02f, part.getOffset().y * 0.02f);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = circle;
        fixtureDef.density = part.getMarginTop();
        fixtureDef.friction = part.getSpacing();
        fixtureDef.restitution = part.getHeight();
        fixtureDef.isSensor = part.isHidden();
        // Layer and z-index go into the filter only when isMaze is off. The borders always use
        // -1 for both.
        if (!layout.isMaze()) {
            // The item's layer becomes the fixture's mask bits and its z-index becomes the
            // category bits. Two fixtures collide only when each one's category overlaps the
            // other's mask.
            fixtureDef.filter.maskBits = body.getLayer();
            fixtureDef.filter.categoryBits = body.getZIndex();
        }

        return fixtureDef;
    }

    /**
     * Same rules as the circle fixture, but builds an axis-aligned box. It returns null when the
     * item view is missing, or when a locked part has no view under its label. For example, a
     * 100×50 unlocked part gives half extents of 1.0 and 0.5 world units, centered on the body.
     */
    public FixtureDef createSquareFixture(ElementLayout part, LayoutElement<?> e, PhysicsBody body) {

        if (e != null) {
            if (!part.isLocked()) {
                part.setSizeMode(e.getBounds().size);
                part.setOffset(new PointF(0, 0));
            } else {
                LayoutElement<?> toRelativeTo = elements.get(part.getLabel());

                if (toRelativeTo != null) {
                    part.setSizeMode(toRelativeTo.getBounds().size);
                    part.setOffset(new PointF((float) (toRelativeTo.getBounds().origin.x + toRelativeTo.getBounds().size.width / 2 - body.getAnchor().x), (float) -(toRelativeTo
                                    .getBounds().origin.y + toRelativeTo.getBounds().size.height / 2 + body.getAnchor().y)));
                } else {
                    return null;
                }
            }

            // Define the parameters for a square shape.
            PolygonShape square = new PolygonShape();
            Vec2 v = new Vec2(part.getOffset().x * 0.02f, part.getOffset().y * 0.02f);
            // setAsBox takes half extents, hence the division by two, and the last argument is the
            // box's rotation about its own center.
            square.setAsBox((float) (part.getSizeMode().width * 0.02f) / 2f, (float) (part.getSizeMode().height * 0.02f) / 2f,
                            v, 0);
            // Bind that shape to a fixture (meaning that it can have physical properties).
            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = square;
            fixtureDef.density = part.getMarginTop();
            fixtureDef.friction = part.getSpacing();
            fixtureDef.restitution = part.getHeight();
            fixtureDef.isSensor = part.isHidden();
            if (!layout.isMaze()) {
                fixtureDef.filter.maskBits = body.getLayer();
                fixtureDef.filter.categoryBits = body.getZIndex();
            }
            return fixtureDef;
        }
        return null;
    }

    /**
     * Walls in the container view, looked up by the layout id, with four static bodies; that view
     * must exist or the bounds reads fail. For a container at (0, 0) with size 400×600, the bottom
     * is centered at (4, -12), the left at (0, -6), the right at (8, -6) and the top at (4, 0).
     * One PhysicsBody named "world" stands for all four and is tagged with the layout id, which
     * resetWorld uses to skip it.
     */
    public void addBorders() {

        final LayoutElement<?> toRelativeTo = elements.get(layout.getId());
        PhysicsBody world = new PhysicsBody();
        world.setBodyName("world");
        world.setBullet(true);
        world.setDynamic(true);
        world.setVisible(true);
        world.setTag(layout.getId());

        // Define a body and add it to the current world.
        final BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.STATIC;
        bodyDef.userData = world;
        bodyDef.position
                        .set((float) ((toRelativeTo.getBounds().origin.x * 0.02f) + (toRelativeTo.getBounds().size.width / 2 * 0.02f)),
                                        (float) (-toRelativeTo.getBounds().size.height * 0.02f - toRelativeTo.getBounds().origin.y * 0.02f));
        final Body bodyShape = this.world.createBody(bodyDef);

        final FixtureDef fixtureDef1 = new FixtureDef();

        final PolygonShape polygonShape1 = new PolygonShape();
        // Half extents of the full width by 0.02 make a bar two container widths long and 0.04
        // units thick, centered on the bottom edge.
        polygonShape1.setAsBox((float) (toRelativeTo.getBounds().size.width) * 0.02f, 0.02f);

        fixtureDef1.shape = polygonShape1;
        // All bits set, so the borders collide with every category an item fixture can carry.
        fixtureDef1.filter.categoryBits = -1;
        fixtureDef1.filter.maskBits = -1;
        final Fixture f1 = bodyShape.createFixture(fixtureDef1);
        f1.setUserData("bottom");

        // !!! LEFT BOUDARY !!!///
        final BodyDef bodyDef2 = new BodyDef();
        bodyDef2.type = BodyType.STATIC;

        // Centered vertically on the container's left edge; its half height is the full height, so
        // the wall runs past both corners.
        bodyDef2.position.set((float) (((toRelativeTo.getBounds().origin.x * 0.02f))),
                        (float) (-(toRelativeTo.getBounds().size.height / 2) * 0.02f - (toRelativeTo.getBounds().origin.y) * 0.02f));

        bodyDef2.userData = world;

        final FixtureDef fixtureDef2 = new FixtureDef();
        final PolygonShape polygonShape2 = new PolygonShape();

        fixtureDef2.shape = polygonShape2;
        fixtureDef2.filter.categoryBits = -1;
        fixtureDef2.filter.maskBits = -1;

        polygonShape2.setAsBox(0.02f, (float) (toRelativeTo.getBounds().size.height) * 0.02f);

        final Body bodyShape2 = this.world.createBody(bodyDef2);
        final Fixture f2 = bodyShape2.createFixture(fixtureDef2);
        f2.setUserData("left");

        ///////////////////////////////////////////////
        // !!! RIGHT BOUDARY !!!///
        final BodyDef bodyDef3 = new BodyDef();
        bodyDef3.type = BodyType.STATIC;
        bodyDef3.userData = world;
        // Mirrors the left wall on the container's right edge.
        bodyDef3.position.set((float) ((toRelativeTo.getBounds().origin.x * 0.02f) + (toRelativeTo.getBounds().size.width * 0.02f)),
                        (float) (-(toRelativeTo.getBounds().size.height / 2) * 0.02f - (toRelativeTo.getBounds().origin.y) * 0.02f));

        final FixtureDef fixtureDef3 = new FixtureDef();

        final PolygonShape polygonShape3 = new PolygonShape();
        fixtureDef3.shape = polygonShape3;
        fixtureDef3.filter.categoryBits = -1;
        fixtureDef3.filter.maskBits = -1;

        polygonShape3.setAsBox(0.02f, (float) (toRelativeTo.getBounds().size.height) * 0.02f);

        final Body bodyShape3 = this.world.createBody(bodyDef3);
        final Fixture f3 = bodyShape3.createFixture(fixtureDef3);
        f3.setUserData("right");
        ///////////////////////////////////////////////

        ///////////////////////////////////////////////
        // !!! TOP BOUDARY !!!///
        final BodyDef bodyDef4 = new BodyDef();
        bodyDef4.type = BodyType.STATIC;
        bodyDef4.userData = world;
        // Centered horizontally on the container's top edge, sized like the bottom bar.
        bodyDef4.position
                        .set((float) ((toRelativeTo.getBounds().origin.x * 0.02f) + ((toRelativeTo.getBounds().size.width / 2) * 0.02f)),
                                        (float) (-(toRelativeTo.getBounds().origin.y) * 0.02f));

        final FixtureDef fixtureDef4 = new FixtureDef();

        final PolygonShape polygonShape4 = new PolygonShape();
        fixtureDef4.shape = polygonShape4;
        fixtureDef4.filter.categoryBits = -1;
        fixtureDef4.filter.maskBits = -1;

        polygonShape4.setAsBox((float) (toRelativeTo.getBounds().size.width) * 0.02f, 0.02f);

        final Body bodyShape4 = this.world.createBody(bodyDef4);
        final Fixture f4 = bodyShape4.createFixture(fixtureDef4);
        f4.setUserData("top");
        ///////////////////////////////////////////////

        world.setBody(bodyShape);
        // Appending the border item lets destroyWorld find it by its "world" name and remove it,
        // so rebuilding the world does not pile up border items.
        layout.getItems().add(world);

    }

    /**
     * Pausing removes stepTask from the shared scheduler. Unpausing queues it to run now and then
     * stepDelay ms after each run ends.
     */
    public void setPaused(boolean paused) {

        // Only reschedule when the state changes.
        if (paused != this.paused) {
            if (paused) {

                scheduler.cancelTask(stepTask);
            }

            else {

                scheduler.scheduleRepeating(0, stepDelay, stepTask);

            }

            this.paused = paused;
        }
    }

    private long stepDelay;

    /**
     * Runs on the scheduler thread. Catching Throwable here keeps a failing step from reaching the
     * loop, which would otherwise skip rescheduling and end the repetition.
     */
    Runnable stepTask = new Runnable() {
        @Override
        public void run() {
            try {

                if (running && !paused) {
                    stepPhysics();
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    /**
     * Step the physics simulation by one step.
     */
    private void stepPhysics() {

        if (world != null) {

            // Always advances a fixed 1/60 s with 10 velocity and 10 position iterations, whatever
            // time actually passed between runs.
            world.step(1.0f / 60.0f, 10, 10);

            // In shuffle layouts gravity is replaced by dragVector after each step, so a new
            // vector takes effect on the following step.
            if (layout.isShuffle()) {
                Vec2 g = world.getGravity();
                g.set(dragVector.x, dragVector.y);
                world.setGravity(g);
            }

            // Copy body positions and angles back to the items.
            for (Body b = world.getBodyList(); b != null; b = b.getNext()) {

                // Bodies whose user data was cleared by destroyWorld are skipped. The four border
                // bodies share one item, so each of them writes into it in turn.
                if (b.getUserData() != null) {
                    PhysicsBody physicsBody = (PhysicsBody) b.getUserData();
                    PointF pos = physicsBody.getPosition();
                    // The item's existing PointF is reused, so from the first step on the position
                    // holds world units rather than the pixels start stored.
                    pos.set(b.getPosition().x, b.getPosition().y);
                    physicsBody.setPosition(pos);

                    // start fed the angle in as PI * angle / 180, and updateTask reads it back as
                    // angle * 180 / PI. The field therefore holds radians here and degrees in the
                    // model: 90 becomes about 1.571 and shows again as 90.
                    physicsBody.setAngle(b.getAngle());
                    // Sensor views in required layouts are asked to pulse on every step;
                    // startPulse ignores views that are already animating.
                    if (layout.isRequired()) {
                        if (physicsBody.isSensor() == true && running) {
                            startPulse(physicsBody.getDescription());
                        }
                    }
                }
            }

            // Ask the handler to schedule a UI update on the next frame.
            handler.postAtFrontOfQueue(updateTask);

            if (updateListener != null) {
                updateListener.onUpdate();
            }

        }
    }

    /**
     * The UI view update task, that moves sprites to the corresponding positions and applies rotation / gravity.
     */
    private Runnable updateTask = new Runnable() {

        @Override
        public void run() {
            try {

                // Runs on the handler's thread and reads positions that the scheduler thread
                // writes.
                List<PhysicsBody> items = layout.getItems();

                for (int k = 0; k < items.size(); k++) {

                    PhysicsBody p = items.get(k);
                    LayoutElement<?> e = elements.get((p).getDescription());

                    if (e != null && p.getPosition() != null && e.getBounds() != null) {

                        // Dynamic bullet items follow the simulation, in required layouts only
                        // when they are sensors. For example, a position of (2, -3) with scale 1
                        // and a 40×40 view gives an origin of (80, 130).
                        if (p.isBullet() && !p.isVisible() && (layout.isRequired() == false || p.isSensor())) {

                            Constants.Rect newRect = e.getBounds();
                            newRect.origin.x = (p.getPosition().x * 50f * scale) - e.getBounds().size.width / 2;
                            newRect.origin.y = -(p.getPosition().y * 50f * scale) - e.getBounds().size.height / 2;
                            e.setBounds(newRect);

                            // World angle of the object.
                            float angle = (float) (p.getAngle() * 180f / 3.141592653589793);
                            applyRotation(e, p, angle);
                        }

                        else {

                            // In required layouts, non-sensor bodies follow their views instead.
                            // Position and anchor are reset to the view center, and the body is
                            // moved there in world units.
                            if (layout.isRequired() && !p.isSensor()) {
                                // Position and anchor end up as the same PointF object, so
                                // changing one changes the other until the branch below gives the
                                // anchor its own copy.
                                PointF tmpF = p.getPosition();

                                tmpF.set((float) (e.getBounds().origin.x + e.getBounds().size.width / 2), (float) -(e.getBounds().origin.y + e.getBounds().size.height / 2));
                                p.setPosition(tmpF);
                                p.setAnchor(tmpF);

                                Point tmpPoint = p.getSize();
                                tmpPoint.set((int) e.getBounds().size.width, (int) e.getBounds().size.height);
                                p.setSize(tmpPoint);

                                // As in start, a free-floating body's position becomes a random
                                // point in [1, 3) on both axes, while the anchor keeps the view
                                // center.
                                if (!p.isBullet()) {
                                    // If element is free floating
                                    float randomCoordinate = (float) Math.random() * 2f + 1f;
                                    PointF tmpFF = new PointF(tmpF.x, tmpF.y);
                                    tmpF.set(randomCoordinate, randomCoordinate);
                                    p.setPosition(tmpF);
                                    p.setAnchor(tmpFF);
                                }

                                // The body is moved to its anchor in world units with its angle
                                // reset to 0.
                                p.getBody().setTransform(new Vec2(p.getAnchor().x * 0.02f, p.getAnchor().y * 0.02f), 0);
                            }

                            else {

                                // The remaining bodies are placed at their anchor rather than
                                // at the simulated position.
                                Constants.Rect newRect = e.getBounds();
                                newRect.origin.x = (p.getAnchor().x * 50f * scale) - e.getBounds().size.width / 2;
                                newRect.origin.y = -(p.getAnchor().y * 50f * scale) - e.getBounds().size.height / 2;
                                e.setBounds(newRect);

                                // World angle of the object.
                                float angle = (float) (p.getAngle() * 180f / 3.141592653589793);
                                applyRotation(e, p, angle);
                            }
                        }

                    }

                }

                if (layout.getZones() != null) {
                    List<ElementTag> tmpZones = layout.getZones();

                    for (int k = 0; k < tmpZones.size(); k++) {

                        ElementTag tmpZone = tmpZones.get(k);

                        // Each selected zone fires once and is then cleared. A TouchUpInside zone
                        // fires only while the contact listener is enabled, which setHeld turns on, and
                        // it stays selected until then.
                        if (tmpZone.isSelected() && eventListener != null) {

                            // Zone icons must not be null. Zones whose icon matches none of the
                            // three names stay selected.
                            if (tmpZone.getIcon().equals("contact")) {

                                eventListener.performActions(layout.getZoneGroup().getActions(tmpZone));
                                tmpZone.setSelected(false);
                            }

                            else if (tmpZone.getIcon().equals("contactEnd")) {
                                eventListener.performActions(layout.getZoneGroup().getActions(tmpZone));
                                tmpZone.setSelected(false);
                            }

                            else if (tmpZone.getIcon().equals("TouchUpInside") && contactListener.getEnabled()) {

                                eventListener.performActions(layout.getZoneGroup().getActions(tmpZone));
                                tmpZone.setSelected(false);

                            }

                        }

                    }

                }

            } catch (Exception e) {
                // A failure anywhere ends this update pass early; later posts run the update
                // again.
                e.printStackTrace();
            }

        }
    };

    /**
     * Rotates the element around its center when the layout is not required.
     * 
     * @param e
     * @param p
     * @param angle
     */
    @SuppressLint("NewApi")
    public void applyRotation(final LayoutElement<?> e, PhysicsBody p, final float angle) {

        // Rotation needs the Honeycomb view API and is skipped entirely in required layouts, where
        // the item's stored angle is also left unchanged.
        if (!layout.isRequired() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            e.setPivotX((float) (e.getBounds().size.width / 2));
            e.setPivotY((float) (e.getBounds().size.height / 2));

            // Rotation is negated because world y is flipped against the screen. The body keeps the
            // angle in degrees.
            e.setRotation(-angle);
            // After this call the item's angle field holds degrees until the next step writes
            // radians into it again.
            p.setAngleDegrees(angle);
        }
    }

    // The list of elements to be displayed.
    public List<PhysicsBody> getElementList() {
        // Returns the live list, which includes the "world" border item while a world exists.
        return layout.getItems();
    }

    /**
     * Stop the simulation.
     */
    public void stop() {

        // Stops only the pulse, the scheduled step and any pending view update; the world and its
        // bodies stay in place. paused is left unchanged, and setPaused only reschedules when that
        // value changes.
        if (pulseAnimation != null)
            pulseAnimation.cancel();

        if (updateFuture != null) {
            updateFuture.cancel(true);
            updateFuture = null;
        }
        scheduler.cancelTask(stepTask);
        handler.removeCallbacks(updateTask);
    }

    /**
     * Destroy all bodies of the world and remove the border item from the layout.
     */
    public void destroyWorld() {

        // Destroys every body, clears the user data so no step writes into the items, and removes
        // the border item, which must come before the next start because start appends a new one.
        // An exception still marks the world as destroyed, so it is never torn down a second time.
        try {
            if (!worldDestroyed) {
                world.clearForces();

                for (Body b = world.getBodyList(); b != null; b = b.getNext()) {
                    b.setUserData(null);
                    world.destroyBody(b);
                }

                for (PhysicsBody k : layout.getItems()) {
                    if (k.getBodyName() != null && k.getBodyName().equals("world")) {
                        layout.getItems().remove(k);
                        break;
                    }
                }
            }

            worldDestroyed = true;
            dragging = false;
        } catch (Exception e) {
            Log.w("Physics", "destroyWorld failed", e);
            worldDestroyed = true;
            dragging = false;
        }
    }

    /**
     * The x component is negated before it becomes the selected body's velocity. When the body is
     * not held, the contact listener is told to stop on contact. In required layouts, dragging
     * suppresses pulsing and clears the view's animation; the selected item must have a view under
     * its description.
     */
    public void applyDragForce(PointF p) {

        if (selected != null) {

            if (!held) {

                contactListener.setStopOnContact(true);
                selected.getBody().setLinearVelocity(new Vec2(-p.x, p.y));
            }
            if (layout.isRequired()) {

                dragging = true;

                if (!elements.get(selected.getDescription()).isAnimating()) {

                    elements.get(selected.getDescription()).setAnimation(null);

                }
            }
        }
    }

    /**
     * Halts the selected body and wakes it, only while it is held and not fixed.
     */
    public void stopMovingSelected() {
        if (selected != null && !selected.isFixed() && held) {
            selected.getBody().setLinearVelocity(new Vec2(0, 0));
            selected.getBody().setAwake(true);
        }
    }

    /**
     * Release the velocity of the currently dragged item.
     */
    public void releaseSelected() {
        // Like stopMovingSelected, but without the fixed check.
        if (selected != null && held) {

            selected.getBody().setLinearVelocity(new Vec2(0, 0));
            selected.getBody().setAwake(true);
        }
    }

    /**
     * Deselect the current selection.
     */
    public void deselect() {
        // Ends the selection that a sensor touch made; later drag, stop and release calls then do
        // nothing.
        selected = null;
    }

    public boolean hasSelection() {
        return selected != null;
    }

    public PhysicsBody getSelected() {
        return selected;
    }

    public TiltPhysicsLayoutElement getEventListener() {
        return eventListener;
    }

    /**
     * Pinning makes the body active, awake and still, and marks it as a bullet so updateTask moves
     * its view with the simulation. Unpinning makes it inactive and asleep and clears the bullet
     * flag.
     */
    public void setGroupPinned(String groupName, boolean pinned) {

        // Acts on every item with that name, and item names must not be null. Pinning moves the
        // body to its anchor. Unpinning keeps the old position as anchor and moves the body to
        // a random point with x in [0, 3) and y in [1, 4).
        if (pinned) {
            for (PhysicsBody b : layout.getItems()) {
                if (b.getBodyName().equals(groupName)) {

                    if (b.getBody() != null) {

                        // The anchor is used as world coordinates exactly as stored, with no
                        // scaling, which is why resetWorld converts it before pinning.
                        Vec2 v = new Vec2(b.getAnchor().x, b.getAnchor().y);
                        b.getBody().setTransform(v, 0);
                        b.getBody().setActive(true);
                        b.getBody().setAwake(true);
                        b.getBody().setLinearVelocity(new Vec2(0, 0));
                        b.setBullet(true);

                    }

                }
            }
        }

        else {

            for (PhysicsBody b : layout.getItems()) {
                if (b.getBodyName().equals(groupName)) {

                    if (b.getBody() != null) {
                        // The anchor takes the current position object itself, so the anchor
                        // tracks later changes to the position until it is replaced.
                        b.setAnchor(b.getPosition());
                        Vec2 v = new Vec2((float) (Math.random() * 3), (float) (Math.random() * 3 + 1));
                        b.getBody().setTransform(v, 0);

                        b.getBody().setActive(false);
                        b.getBody().setAwake(false);
                        b.setBullet(false);

                    }

                }

            }
        }

    }

    /**
     * Returns the world to its start layout. Views refresh their layout, dynamic bodies are pinned
     * at their start position, and every body except the borders is stopped and moved there.
     * Clears dragging, the scale and the selection.
     */
    public void resetWorld() {

        dragging = false;
        scale = 1.0;

        for (final PhysicsBody body : layout.getItems()) {

            final LayoutElement<?> e = elements.get(body.getDescription());

            if (e != null) {
                e.updateLayout();
            }

            // The border item carries the layout id as its tag, so the walls are never moved.
            if (body.getBody() != null && !layout.getId().equals(body.getTag())) {

                if (body.isDynamic()) {

                    // The start position holds the pixel center from start, so this is its world position:
                    // (400, -300) becomes (8, -6). setGroupPinned then moves every body of that
                    // name there.
                    body.setAnchor(new PointF(body.getStartPosition().x * 0.02f, body.getStartPosition().y * 0.02f));
                    setGroupPinned(body.getBodyName(), true);

                }

                try {

                    body.getBody().setLinearVelocity(new Vec2());
                    // Every body, dynamic or not, is stopped and moved to its start position in
                    // world units with angle 0.
                    body.getBody().setTransform(new Vec2(body.getStartPosition().x * 0.02f, body.getStartPosition().y * 0.02f), 0);

                } catch (ArrayIndexOutOfBoundsException e2) {

                    // A failing transform is logged, and the loop goes on with the next item.
                    Log.w("Physics", "Bug with transform");
                    e2.printStackTrace();
                }

            }

        }
        selected = null;
    }

    public ContactListener getContactListener() {
        return contactListener;
    }

    /**
     * Must be true, together with an unpaused controller, for steps to advance the world.
     */
    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Posted to the UI thread. The shared pulse animation starts only when the view has no
     * animation, a pulse exists, the view is shown and no drag is in progress. The description
     * must name an existing view.
     */
    public void startPulse(String description) {
        final LayoutElement<?> e = elements.get(description);

        handler.post(new Runnable() {

            @Override
            public void run() {

                if (e.getAnimation() == null && pulseAnimation != null) {
                    if (e.isShown() && !dragging) {

                        e.startAnimation(pulseAnimation);
                    }
                }
            }
        });

    }

    public boolean isInitialized() {

        return initialized;
    }

    /**
     * Null until start first runs; after destroyWorld it still returns the emptied world.
     */
    public World getWorld() {
        return world;
    }

    public void setUpdateListener(UpdateListener listener) {
        updateListener = listener;
    }

    /**
     * A single worker thread takes tasks from a map keyed by due time in ms. A repeating task is
     * queued again for delay ms after each run ends, so it runs at a fixed delay rather than a
     * fixed rate: a 16 ms task that takes 5 ms runs about every 21 ms.
     */
    static class TaskScheduler {

        class ScheduledTask {
            Runnable task;
            long delay;

            @Override
            public boolean equals(Object o) {
                if (o != null && o instanceof ScheduledTask) {
                    // Two entries are equal only when they hold the same Runnable object with the
                    // same delay.
                    return delay == ((ScheduledTask) o).delay && task == ((ScheduledTask) o).task;
                } else {
                    return false;
                }
            }
        }

        /**
         * One task per due time; scheduleAt shifts colliding times so that none is overwritten.
         */
        final ConcurrentNavigableMap<Long, ScheduledTask> tasks = new ConcurrentSkipListMap<Long, ScheduledTask>();

        /**
         * Null while no worker is running; scheduleRepeating starts one when needed.
         */
        Thread thread;

        /**
         * The task taken off the map and running now. cancelTask clears it so the loop does not
         * put it back after the run.
         */
        ScheduledTask current;

        /**
         * Always called while holding the tasks lock. If two tasks are due at 1000, the second
         * goes to 1001.
         */
        private void scheduleAt(long time, ScheduledTask task) {
            synchronized (tasks) {

                // Find a free time slot.
                while (tasks.containsKey(time)) {
                    time++;
                }
                tasks.put(time, task);
            }
        }

        /**
         * Removes every entry holding that Runnable, whatever its delay. Skip-list iterators
         * tolerate removal during iteration.
         */
        private void removeTask(Runnable task) {
            synchronized (tasks) {
                for (Map.Entry<Long, ScheduledTask> entry : tasks.entrySet()) {
                    if (entry.getValue().task == task) {
                        tasks.remove(entry.getKey());
                    }
                }
            }
        }

        Runnable loop = new Runnable() {

            @Override
            public void run() {
                try {
                    while (!Thread.interrupted()) {

                        // Polls every 50 ms while the map is empty; an interrupt during a sleep
                        // ends the thread.
                        while (tasks.isEmpty()) {
                            Thread.sleep(50);
                        }

                        Map.Entry<Long, ScheduledTask> nextEntry;
                        synchronized (tasks) {
                            // Takes the earliest task, marked as current under the same lock that
                            // cancelTask uses.
                            nextEntry = tasks.pollFirstEntry();
                            current = nextEntry != null ? nextEntry.getValue() : null;
                        }

                        if (nextEntry != null) {
                            long now = System.currentTimeMillis();
                            long waitFor = nextEntry.getKey() - now;
                            ScheduledTask task = nextEntry.getValue();
                            if (waitFor > 0) {
                                // Sleeps until this task is due. A task added meanwhile with an
                                // earlier time waits until this one has run, and an interrupt here
                                // drops this task and ends the thread.
                                Thread.sleep(waitFor);
                            }
                            try {
                                task.task.run();
                                synchronized (tasks) {
                                    // Requeues only if no cancel cleared current during the run,
                                    // and only for repeating tasks.
                                    if (current == task) {
                                        current = null;
                                        if (task.delay > 0) {
                                            scheduleAt(System.currentTimeMillis() + task.delay, task);
                                        }
                                    }
                                }

                            } catch (Exception e) {
                            }

                        }
                    }
                } catch (InterruptedException e) {

                }
            }
        };

        /**
         * Starts the worker lazily. The first run comes time ms from now, and then every interval
         * ms after each run ends; an interval of 0 runs the task once.
         */
        public void scheduleRepeating(long time, long interval, Runnable runnable) {

            synchronized (tasks) {
                if (thread == null) {
                    thread = new Thread(loop);
                    thread.setName("AF-Physics-Scheduler");
                    thread.start();
                }
                // The instance initializer copies the arguments into the new task's fields.
                final ScheduledTask scheduledTask = new ScheduledTask() {
                    {

                        delay = interval;
                        this.task = runnable;
                    }
                };

                scheduleAt(System.currentTimeMillis() + time, scheduledTask);
            }
        }

        /**
         * Removes queued copies, stops a running copy from requeuing, and stops the worker once no
         * task from any controller remains.
         */
        public void cancelTask(Runnable t) {
            synchronized (tasks) {
                removeTask(t);
                if (current != null && current.task == t) {
                    current = null;
                }
                if (tasks.isEmpty() && current == null && thread != null) {
                    thread.interrupt();
                    thread = null;
                }
            }
        }
    }

}
