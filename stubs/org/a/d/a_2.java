package org.a.d;

import org.a.c.l;
import org.a.c.m;
import org.jbox2d.dynamics.Body;

/*
 * Stand-in for the 2D physics engine that the reader's physics elements use under obfuscated names
 * (org.a.*, not served as written): called members only, written from the physics controller and
 * its listeners. It hands every call on to JBox2D (org.jbox2d:jbox2d-library), the engine these
 * names wrap.
 */
public class a_2 {
    public final Body impl;

    public a_2(Body impl) {
        this.impl = impl;
    }

    /** Moves the body to a position and angle (radians). */
    public void a(m position, float angle) {
        impl.setTransform(position.toVec2(), angle);
    }

    public void d(boolean fixedRotation) {
        impl.setFixedRotation(fixedRotation);
    }

    public void c(float linearDamping) {
        impl.setLinearDamping(linearDamping);
    }

    public void d(float angularDamping) {
        impl.setAngularDamping(angularDamping);
    }

    public void b(float gravityScale) {
        impl.setGravityScale(gravityScale);
    }

    public void a(float angularVelocity) {
        impl.setAngularVelocity(angularVelocity);
    }

    public void a(boolean bullet) {
        impl.setBullet(bullet);
    }

    public void b(boolean awake) {
        impl.setAwake(awake);
    }

    public void c(boolean active) {
        impl.setActive(active);
    }

    public void a(Object userData) {
        impl.setUserData(userData);
    }

    public Object n() {
        return impl.getUserData();
    }

    /** Adds a fixture to the body. */
    public f a(g fixtureDef) {
        return new f(impl.createFixture(fixtureDef.toFixtureDef()));
    }

    /** The first fixture of the body, or null. */
    public f k() {
        return impl.getFixtureList() == null ? null : new f(impl.getFixtureList());
    }

    /** The next body of the world, or null. */
    public a_2 m() {
        return impl.getNext() == null ? null : new a_2(impl.getNext());
    }

    /** The position. */
    public m b() {
        return m.of(impl.getPosition());
    }

    /** The angle in radians. */
    public float c() {
        return impl.getAngle();
    }

    public l a() {
        return new l(impl.getTransform());
    }

    public void a(m velocity) {
        impl.setLinearVelocity(velocity.toVec2());
    }

    public m e() {
        return m.of(impl.getLinearVelocity());
    }
}
