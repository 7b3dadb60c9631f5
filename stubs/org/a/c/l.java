package org.a.c;

import org.jbox2d.common.Transform;

/*
 * Stand-in for the 2D physics engine that the reader's physics elements use under obfuscated names
 * (org.a.*, not served as written): called members only, written from the physics controller and
 * its listeners. It hands every call on to JBox2D (org.jbox2d:jbox2d-library), the engine these
 * names wrap.
 */
public class l {

    /** The rotation of a transform. */
    public static class Rot {
        private final float angle;

        Rot(float angle) {
            this.angle = angle;
        }

        /** The angle in degrees. */
        public float b() {
            return (float) Math.toDegrees(angle);
        }
    }

    /** The translation. */
    public m a;
    /** The rotation. */
    public Rot b;

    public l(Transform transform) {
        a = m.of(transform.p);
        b = new Rot(transform.q.getAngle());
    }
}
