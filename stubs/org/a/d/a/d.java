package org.a.d.a;

import org.a.d.f;
import org.jbox2d.dynamics.contacts.Contact;

/*
 * Stand-in for the 2D physics engine that the reader's physics elements use under obfuscated names
 * (org.a.*, not served as written): called members only, written from the physics controller and
 * its listeners. It hands every call on to JBox2D (org.jbox2d:jbox2d-library), the engine these
 * names wrap.
 */
public class d {
    public final Contact impl;

    public d(Contact impl) {
        this.impl = impl;
    }

    /** The first fixture. */
    public f e() {
        return new f(impl.getFixtureA());
    }

    /** The second fixture. */
    public f g() {
        return new f(impl.getFixtureB());
    }
}
