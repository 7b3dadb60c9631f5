package org.a.d;

import org.a.c.m;
import org.jbox2d.dynamics.BodyDef;

/*
 * Stand-in for the 2D physics engine that the reader's physics elements use under obfuscated names
 * (org.a.*, not served as written): called members only, written from the physics controller and
 * its listeners. It hands every call on to JBox2D (org.jbox2d:jbox2d-library), the engine these
 * names wrap.
 */
public class b_2 {
    /** The body type. */
    public c a = c.STATIC;
    /** The user data of the body. */
    public Object b;
    /** The position. */
    public m c_3 = new m();
    /** The angle in radians. */
    public float d;

    public BodyDef toBodyDef() {
        BodyDef def = new BodyDef();
        def.type = a.impl;
        def.userData = b;
        def.position.set(c_3.a, c_3.b);
        def.angle = d;
        return def;
    }
}
