package com.googlecode.cqengine.d;

/**
 * Stand-in for CQEngine's Query (not served; obfuscated name used by the reader's annotations):
 * tells whether an object matches.
 */
public abstract class a_2<O> {

    public abstract boolean matches(O object);
}
