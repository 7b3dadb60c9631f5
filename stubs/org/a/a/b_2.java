package org.a.a;

import org.jbox2d.callbacks.ContactImpulse;

/*
 * Stand-in for the 2D physics engine that the reader's physics elements use under obfuscated names
 * (org.a.*, not served as written): called members only, written from the physics controller and
 * its listeners. It hands every call on to JBox2D (org.jbox2d:jbox2d-library), the engine these
 * names wrap.
 */
public class b_2 {
    public final ContactImpulse impl;

    public b_2(ContactImpulse impl) {
        this.impl = impl;
    }
}
