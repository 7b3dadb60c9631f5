package org.a.d;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.Contact;

/*
 * Stand-in for the 2D physics engine that the reader's physics elements use under obfuscated names
 * (org.a.*, not served as written): called members only, written from the physics controller and
 * its listeners. It hands every call on to JBox2D (org.jbox2d:jbox2d-library), the engine these
 * names wrap.
 */
public class m {
    public final World impl;

    public m(org.a.c.m gravity) {
        impl = new World(gravity.toVec2());
    }

    public void b(boolean allowSleep) {
        impl.setAllowSleep(allowSleep);
    }

    public void a(boolean continuousPhysics) {
        impl.setContinuousPhysics(continuousPhysics);
    }

    public void a(final org.a.a.c listener) {
        impl.setContactListener(new ContactListener() {
            @Override
            public void beginContact(Contact contact) {
                listener.a(new org.a.d.a.d(contact));
            }

            @Override
            public void endContact(Contact contact) {
                listener.b(new org.a.d.a.d(contact));
            }

            @Override
            public void preSolve(Contact contact, Manifold oldManifold) {
                listener.a(new org.a.d.a.d(contact), new org.a.b.g(oldManifold));
            }

            @Override
            public void postSolve(Contact contact, ContactImpulse impulse) {
                listener.a(new org.a.d.a.d(contact), new org.a.a.b_2(impulse));
            }
        });
    }

    public void a(org.a.a.d debugDraw) {
        impl.setDebugDraw(debugDraw);
    }

    /** Draws the world with the debug draw. */
    public void c() {
        impl.drawDebugData();
    }

    public a_2 a(b_2 bodyDef) {
        return new a_2(impl.createBody(bodyDef.toBodyDef()));
    }

    public void a(a_2 body) {
        impl.destroyBody(body.impl);
    }

    /** Steps the simulation by a time (seconds) with the velocity and position iterations. */
    public void a(float timeStep, int velocityIterations, int positionIterations) {
        impl.step(timeStep, velocityIterations, positionIterations);
    }

    public org.a.c.m e() {
        return org.a.c.m.of(impl.getGravity());
    }

    public void a(org.a.c.m gravity) {
        impl.setGravity(gravity.toVec2());
    }

    /** The first body of the world, or null. */
    public a_2 d() {
        return impl.getBodyList() == null ? null : new a_2(impl.getBodyList());
    }

    public void b() {
        impl.clearForces();
    }
}
