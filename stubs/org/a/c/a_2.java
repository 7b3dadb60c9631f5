package org.a.c;

import org.jbox2d.common.Color3f;

/*
 * Stand-in for the 2D physics engine that the reader's physics elements use under obfuscated names
 * (org.a.*, not served as written): called members only, written from the physics controller and
 * its listeners. It hands every call on to JBox2D (org.jbox2d:jbox2d-library), the engine these
 * names wrap.
 */
public class a_2 {
    /** The intensity of the colour, 0 to 1 (its red channel). */
    public float f;

    public a_2(Color3f color) {
        f = color.x;
    }
}
