package com.googlecode.cqengine;

import com.googlecode.cqengine.d.QueryOptions;
import com.googlecode.cqengine.index.Index;

import java.util.Set;

/**
 * Stand-in for CQEngine's IndexedCollection (not served; obfuscated name used by the reader's
 * annotations): a set of objects that retrieves those matching a query.
 */
public interface b_2<O> extends Set<O> {

    /**
     * Adds an index.
     */
    void a(Index<O> index);

    /**
     * @return the objects matching the query.
     */
    com.googlecode.cqengine.resultset.a_2<O> a(com.googlecode.cqengine.d.a_2<O> query);

    /**
     * @return the objects matching the query, in the order of the options.
     */
    com.googlecode.cqengine.resultset.a_2<O> a(com.googlecode.cqengine.d.a_2<O> query, QueryOptions<O> options);
}
