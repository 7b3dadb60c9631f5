package org.a.c;

import org.jbox2d.common.IViewportTransform;

/*
 * Stand-in for the 2D physics engine that the reader's physics elements use under obfuscated names
 * (org.a.*, not served as written): called members only, written from the physics controller and
 * its listeners. It hands every call on to JBox2D (org.jbox2d:jbox2d-library), the engine these
 * names wrap.
 */
public abstract class b_2 {
    public final IViewportTransform impl;

    protected b_2(IViewportTransform impl) {
        this.impl = impl;
    }
}
