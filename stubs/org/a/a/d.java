package org.a.a;

import org.a.c.a_2;
import org.a.c.b_2;
import org.a.c.l;
import org.a.c.m;
import org.jbox2d.callbacks.DebugDraw;
import org.jbox2d.common.Color3f;
import org.jbox2d.common.Transform;
import org.jbox2d.common.Vec2;

/*
 * Stand-in for the 2D physics engine that the reader's physics elements use under obfuscated names
 * (org.a.*, not served as written): called members only, written from the physics controller and
 * its listeners. It hands every call on to JBox2D (org.jbox2d:jbox2d-library), the engine these
 * names wrap.
 */
public abstract class d extends DebugDraw {

    /** Draws the shapes of the bodies. */
    public d(b_2 viewport) {
        super(viewport.impl);
        setFlags(e_shapeBit);
    }

    /** Draws a filled polygon. */
    public abstract void a(m[] vertices, int vertexCount, a_2 color);

    /** Draws a circle outline. */
    public abstract void a(m center, float radius, a_2 color);

    /** Draws a filled circle. */
    public abstract void a(m center, float radius, m axis, a_2 color);

    /** Draws a segment. */
    public abstract void a(m p1, m p2, a_2 color);

    /** Draws a transform. */
    public abstract void a(l transform);

    /** Draws a string. */
    public abstract void a(float x, float y, String string, a_2 color);

    @Override
    public void drawPoint(Vec2 point, float radius, Color3f color) {
        a(m.of(point), radius, new a_2(color));
    }

    @Override
    public void drawSolidPolygon(Vec2[] vertices, int vertexCount, Color3f color) {
        m[] converted = new m[vertexCount];
        for (int i = 0; i < vertexCount; i++) {
            converted[i] = m.of(vertices[i]);
        }
        a(converted, vertexCount, new a_2(color));
    }

    @Override
    public void drawCircle(Vec2 center, float radius, Color3f color) {
        a(m.of(center), radius, new a_2(color));
    }

    @Override
    public void drawSolidCircle(Vec2 center, float radius, Vec2 axis, Color3f color) {
        a(m.of(center), radius, m.of(axis), new a_2(color));
    }

    @Override
    public void drawSegment(Vec2 p1, Vec2 p2, Color3f color) {
        a(m.of(p1), m.of(p2), new a_2(color));
    }

    @Override
    public void drawTransform(Transform xf) {
        a(new l(xf));
    }

    @Override
    public void drawString(float x, float y, String s, Color3f color) {
        a(x, y, s, new a_2(color));
    }
}
