package com.googlecode.cqengine.resultset;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for CQEngine's ResultSet (not served; obfuscated name used by the reader's
 * annotations): the objects a query retrieved.
 */
public class a_2<O> implements Iterable<O> {

    private final List<O> results;

    public a_2(List<O> results) {
        this.results = results;
    }

    @Override
    public Iterator<O> iterator() {
        return results.iterator();
    }

    /**
     * @return the number of results.
     */
    public int a() {
        return results.size();
    }

    /**
     * @return the first result.
     */
    public O d() {
        return results.get(0);
    }
}
