package org.a.d;

import org.jbox2d.dynamics.BodyType;

/*
 * Stand-in for the 2D physics engine that the reader's physics elements use under obfuscated names
 * (org.a.*, not served as written): called members only, written from the physics controller and
 * its listeners. It hands every call on to JBox2D (org.jbox2d:jbox2d-library), the engine these
 * names wrap.
 */
public enum c {
    STATIC(BodyType.STATIC),
    DYNAMIC(BodyType.DYNAMIC);

    public final BodyType impl;

    c(BodyType impl) {
        this.impl = impl;
    }
}
