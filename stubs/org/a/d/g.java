package org.a.d;

import org.a.b.b.Shape;
import org.jbox2d.dynamics.FixtureDef;

/*
 * Stand-in for the 2D physics engine that the reader's physics elements use under obfuscated names
 * (org.a.*, not served as written): called members only, written from the physics controller and
 * its listeners. It hands every call on to JBox2D (org.jbox2d:jbox2d-library), the engine these
 * names wrap.
 */
public class g {

    /** Collision filtering: the category of the fixture and the categories it collides with. */
    public static class Filter {
        public int a = 0x0001;
        public int b = 0xFFFF;
    }

    /** The shape. */
    public Shape a;
    /** The friction. */
    public float c = 0.2f;
    /** The restitution. */
    public float d;
    /** The density. */
    public float e;
    /** Whether the fixture only senses contacts. */
    public boolean f;
    /** The collision filter. */
    public Filter g = new Filter();

    public FixtureDef toFixtureDef() {
        FixtureDef def = new FixtureDef();
        def.shape = a.toShape();
        def.friction = c;
        def.restitution = d;
        def.density = e;
        def.isSensor = f;
        def.filter.categoryBits = g.a;
        def.filter.maskBits = g.b;
        return def;
    }
}
