package com.ralvavan.dp.reader.model.layoutelements.physics;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.jbox2d.dynamics.Body;

/**
 * A body of a physics or drag-and-drop layout, as its parsers store it: the body name, the
 * referenced element id (description), the flags of the body tag under the names the parsers give
 * them, its friction, restitution, collision category (zIndex) and mask (layer), and its shapes
 * ({@link ElementLayout}). The physics controller keeps the engine body (shape), the position,
 * velocity and force (start point) in world units, the element size (origin) and the angle (mass,
 * energy) on it while it runs.
 */
public class PhysicsBody {
    private String bodyName;
    private String description;
    private String tag;
    private boolean bullet;
    private boolean dynamic;
    private boolean sensor;
    private boolean fixed;
    private boolean visible;
    private boolean awake;
    private boolean gravityEnabled;
    private float friction;
    private float restitution;
    private int zIndex;
    private int layer;
    private List<ElementLayout> elements = new ArrayList<ElementLayout>();

    private Body shape;
    private PointF position;
    private PointF velocity;
    private PointF force;
    private Point origin;
    private float mass;
    private float energy;

    /**
     * The name that collision rules refer to the body by.
     */
    public String getId() {
        return bodyName;
    }

    public String getBodyName() {
        return bodyName;
    }

    public void setBodyName(String bodyName) {
        this.bodyName = bodyName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isBullet() {
        return bullet;
    }

    public void setBullet(boolean bullet) {
        this.bullet = bullet;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public boolean isSensor() {
        return sensor;
    }

    public void setSensor(boolean sensor) {
        this.sensor = sensor;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    /**
     * A body that can be dropped (fixed) stops when it touches another one.
     */
    public boolean isStoppable() {
        return fixed;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setAwake(boolean awake) {
        this.awake = awake;
    }

    public boolean isGravityEnabled() {
        return gravityEnabled;
    }

    public void setGravityEnabled(boolean gravityEnabled) {
        this.gravityEnabled = gravityEnabled;
    }

    public float getFriction() {
        return friction;
    }

    public void setFriction(float friction) {
        this.friction = friction;
    }

    public float getRestitution() {
        return restitution;
    }

    public void setRestitution(float restitution) {
        this.restitution = restitution;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public List<ElementLayout> getElements() {
        return elements;
    }

    public void addElement(ElementLayout element) {
        elements.add(element);
    }

    public Body getShape() {
        return shape;
    }

    public void setShape(Body shape) {
        this.shape = shape;
    }

    public PointF getPosition() {
        return position;
    }

    public void setPosition(PointF position) {
        this.position = position;
    }

    public PointF getVelocity() {
        return velocity;
    }

    public void setVelocity(PointF velocity) {
        this.velocity = velocity;
    }

    public PointF getForce() {
        return force;
    }

    public void setForce(PointF force) {
        this.force = force;
    }

    public Point getOrigin() {
        return origin;
    }

    public void setOrigin(Point origin) {
        this.origin = origin;
    }

    public float getMass() {
        return mass;
    }

    public void setMass(float mass) {
        this.mass = mass;
    }

    public void setEnergy(float energy) {
        this.energy = energy;
    }
}
