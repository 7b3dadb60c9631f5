package org.a.d;

import org.jbox2d.dynamics.Fixture;

/*
 * Stand-in for the 2D physics engine that the reader's physics elements use under obfuscated names
 * (org.a.*, not served as written): called members only, written from the physics controller and
 * its listeners. It hands every call on to JBox2D (org.jbox2d:jbox2d-library), the engine these
 * names wrap.
 */
public class f {
    public final Fixture impl;

    public f(Fixture impl) {
        this.impl = impl;
    }

    public void a(Object userData) {
        impl.setUserData(userData);
    }

    public Object g() {
        return impl.getUserData();
    }

    /** The body of the fixture. */
    public a_2 e() {
        return new a_2(impl.getBody());
    }

    /** Sets the restitution (elasticity). */
    public void a(float restitution) {
        impl.setRestitution(restitution);
    }

    /** The next fixture of the body, or null. */
    public f f() {
        return impl.getNext() == null ? null : new f(impl.getNext());
    }
}
