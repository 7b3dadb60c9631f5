package org.a.b.b;

import org.a.c.m;
import org.jbox2d.collision.shapes.PolygonShape;

/*
 * Stand-in for the 2D physics engine that the reader's physics elements use under obfuscated names
 * (org.a.*, not served as written): called members only, written from the physics controller and
 * its listeners. It hands every call on to JBox2D (org.jbox2d:jbox2d-library), the engine these
 * names wrap.
 */
public class e extends Shape {
    private final PolygonShape impl = new PolygonShape();

    /** A box of the given half width and half height, centred on the body. */
    public void a(float hx, float hy) {
        impl.setAsBox(hx, hy);
    }

    /** A box of the given half width and half height, at a centre and an angle (radians). */
    public void a(float hx, float hy, m center, float angle) {
        impl.setAsBox(hx, hy, center.toVec2(), angle);
    }

    @Override
    public org.jbox2d.collision.shapes.Shape toShape() {
        return impl;
    }
}
