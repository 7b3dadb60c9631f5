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
 * ({@link ElementLayout}). The physics controller keeps the engine body, the position, the start
 * position, the anchor, the element size and the angle (in radians, and in degrees as last applied
 * to the view) on it while it runs.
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

    private Body body;
    private PointF position;
    private PointF startPosition;
    private PointF anchor;
    private Point size;
    private float angle;
    private float angleDegrees;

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

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public PointF getPosition() {
        return position;
    }

    public void setPosition(PointF position) {
        this.position = position;
    }

    public PointF getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(PointF startPosition) {
        this.startPosition = startPosition;
    }

    public PointF getAnchor() {
        return anchor;
    }

    public void setAnchor(PointF anchor) {
        this.anchor = anchor;
    }

    public Point getSize() {
        return size;
    }

    public void setSize(Point size) {
        this.size = size;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setAngleDegrees(float angleDegrees) {
        this.angleDegrees = angleDegrees;
    }
}
