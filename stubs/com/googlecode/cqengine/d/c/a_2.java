package com.googlecode.cqengine.d.c;

/**
 * Stand-in for CQEngine's Equal query (not served; obfuscated name used by the reader's
 * annotations): the attribute of the object equals the value.
 */
public class a_2<O, A> extends com.googlecode.cqengine.d.a_2<O> {

    private final com.googlecode.cqengine.a.a_2<O, A> attribute;
    private final A value;

    public a_2(com.googlecode.cqengine.a.a_2<O, A> attribute, A value) {
        this.attribute = attribute;
        this.value = value;
    }

    @Override
    public boolean matches(O object) {
        A actual = attribute.a(object);
        return actual == null ? value == null : actual.equals(value);
    }
}
