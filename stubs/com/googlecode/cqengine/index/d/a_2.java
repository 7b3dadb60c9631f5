package com.googlecode.cqengine.index.d;

import com.googlecode.cqengine.index.Index;

/**
 * Stand-in for CQEngine's UniqueIndex (not served; obfuscated name used by the reader's
 * annotations): an index on one attribute whose values are unique.
 */
public class a_2<O> implements Index<O> {

    private a_2() {
    }

    public static <O, A> a_2<O> a(com.googlecode.cqengine.a.a_2<O, A> attribute) {
        return new a_2<O>();
    }
}
