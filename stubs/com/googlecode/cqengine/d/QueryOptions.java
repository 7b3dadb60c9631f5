package com.googlecode.cqengine.d;

import java.util.Comparator;

/**
 * Part of the CQEngine stand-in (not served): the options of a retrieval, here its order.
 */
public class QueryOptions<O> {

    private final Comparator<O> order;

    public QueryOptions(Comparator<O> order) {
        this.order = order;
    }

    public Comparator<O> getOrder() {
        return order;
    }
}
