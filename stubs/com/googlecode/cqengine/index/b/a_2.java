package com.googlecode.cqengine.index.b;

import com.googlecode.cqengine.index.Index;

/**
 * Stand-in for CQEngine's CompoundIndex (not served; obfuscated name used by the reader's
 * annotations): an index on several attributes together.
 */
public class a_2<O> implements Index<O> {

    private a_2() {
    }

    @SafeVarargs
    public static <O> a_2<O> a(com.googlecode.cqengine.a.a_2<O, ?>... attributes) {
        return new a_2<O>();
    }
}
