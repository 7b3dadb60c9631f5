package com.googlecode.cqengine.a;

/**
 * Stand-in for CQEngine's SimpleAttribute (not served; obfuscated name used by the reader's
 * annotations): an attribute named at creation.
 */
public abstract class b_2<O, A> extends a_2<O, A> {

    public b_2(String name) {
        super(name);
    }
}
