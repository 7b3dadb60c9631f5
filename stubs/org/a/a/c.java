package org.a.a;

import org.a.b.g;
import org.a.d.a.d;

/*
 * Stand-in for the 2D physics engine that the reader's physics elements use under obfuscated names
 * (org.a.*, not served as written): called members only, written from the physics controller and
 * its listeners. It hands every call on to JBox2D (org.jbox2d:jbox2d-library), the engine these
 * names wrap.
 */
public interface c {
    /** Two fixtures begin to touch. */
    void a(d contact);

    /** Two fixtures stop touching. */
    void b(d contact);

    /** After the contact is solved, with the impulses applied. */
    void a(d contact, b_2 impulse);

    /** Before the contact is solved. */
    void a(d contact, g oldManifold);
}
