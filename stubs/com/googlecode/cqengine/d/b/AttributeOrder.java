package com.googlecode.cqengine.d.b;

import java.util.Comparator;

/**
 * Part of the CQEngine stand-in (not served): the order of the results on one attribute,
 * ascending or descending.
 */
public class AttributeOrder<O> implements Comparator<O> {

    private final com.googlecode.cqengine.a.a_2<O, ? extends Comparable> attribute;
    private final boolean descending;

    public AttributeOrder(com.googlecode.cqengine.a.a_2<O, ? extends Comparable> attribute, boolean descending) {
        this.attribute = attribute;
        this.descending = descending;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(O first, O second) {
        Comparable a = attribute.a(first);
        Comparable b = attribute.a(second);
        int result = a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
        return descending ? -result : result;
    }
}
