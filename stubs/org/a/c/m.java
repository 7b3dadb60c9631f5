package org.a.c;

import org.jbox2d.common.Vec2;

/*
 * Stand-in for the 2D physics engine that the reader's physics elements use under obfuscated names
 * (org.a.*, not served as written): called members only, written from the physics controller and
 * its listeners. It hands every call on to JBox2D (org.jbox2d:jbox2d-library), the engine these
 * names wrap.
 */
public class m {
    public float a;
    public float b;

    public m() {
    }

    public m(float x, float y) {
        a = x;
        b = y;
    }

    /** Sets both coordinates. */
    public m a(float x, float y) {
        a = x;
        b = y;
        return this;
    }

    public Vec2 toVec2() {
        return new Vec2(a, b);
    }

    public static m of(Vec2 v) {
        return new m(v.x, v.y);
    }
}
