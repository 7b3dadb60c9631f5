package com.googlecode.cqengine.d;

import com.googlecode.cqengine.d.b.AttributeOrder;
import com.googlecode.cqengine.d.b.d;

/**
 * Stand-in for CQEngine's QueryFactory (not served; obfuscated names used by the reader's
 * annotations): builds the queries and the order of the results.
 */
public final class b_2 {

    private b_2() {
    }

    /**
     * Equal: the attribute of the object equals the value.
     */
    public static <O, A> com.googlecode.cqengine.d.c.a_2<O, A> a(com.googlecode.cqengine.a.a_2<O, A> attribute, A value) {
        return new com.googlecode.cqengine.d.c.a_2<O, A>(attribute, value);
    }

    /**
     * And: both queries match.
     */
    public static <O> a_2<O> a(final a_2<O> first, final a_2<O> second) {
        return new a_2<O>() {
            @Override
            public boolean matches(O object) {
                return first.matches(object) && second.matches(object);
            }
        };
    }

    /**
     * Not: the query does not match.
     */
    public static <O> a_2<O> a(final a_2<O> query) {
        return new a_2<O>() {
            @Override
            public boolean matches(O object) {
                return !query.matches(object);
            }
        };
    }

    /**
     * Or: one of the queries matches.
     */
    public static <O> a_2<O> b(final a_2<O> first, final a_2<O> second) {
        return new a_2<O>() {
            @Override
            public boolean matches(O object) {
                return first.matches(object) || second.matches(object);
            }
        };
    }

    /**
     * Has: the attribute of the object has a value.
     */
    public static <O, A> a_2<O> a(final com.googlecode.cqengine.a.a_2<O, A> attribute) {
        return new a_2<O>() {
            @Override
            public boolean matches(O object) {
                return attribute.a(object) != null;
            }
        };
    }

    /**
     * Ascending order on the attribute.
     */
    public static <O, A extends Comparable<A>> AttributeOrder<O> b(com.googlecode.cqengine.a.a_2<O, A> attribute) {
        return new AttributeOrder<O>(attribute, false);
    }

    /**
     * Descending order on the attribute.
     */
    public static <O, A extends Comparable<A>> AttributeOrder<O> c(com.googlecode.cqengine.a.a_2<O, A> attribute) {
        return new AttributeOrder<O>(attribute, true);
    }

    /**
     * Order by the attributes in turn.
     */
    @SafeVarargs
    public static <O> d<O> a(AttributeOrder<O>... orders) {
        return new d<O>(orders);
    }

    /**
     * The options of a retrieval ordered that way.
     */
    public static <O> QueryOptions<O> a(d<O> order) {
        return new QueryOptions<O>(order);
    }
}
