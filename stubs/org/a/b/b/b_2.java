package org.a.b.b;

import org.a.c.m;
import org.jbox2d.collision.shapes.CircleShape;

/*
 * Stand-in for the 2D physics engine that the reader's physics elements use under obfuscated names
 * (org.a.*, not served as written): called members only, written from the physics controller and
 * its listeners. It hands every call on to JBox2D (org.jbox2d:jbox2d-library), the engine these
 * names wrap.
 */
public class b_2 extends Shape {
    /** The radius. */
    public float i;
    /** The centre, relative to the body. */
    public m a = new m();

    @Override
    public org.jbox2d.collision.shapes.Shape toShape() {
        CircleShape shape = new CircleShape();
        shape.m_radius = i;
        shape.m_p.set(a.a, a.b);
        return shape;
    }
}
