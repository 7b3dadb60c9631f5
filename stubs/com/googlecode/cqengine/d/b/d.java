package com.googlecode.cqengine.d.b;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for CQEngine's OrderByOption (not served; obfuscated name used by the reader's
 * annotations): orders the results on the attributes in turn.
 */
public class d<O> implements Comparator<O> {

    private final List<AttributeOrder<O>> orders;

    public d(AttributeOrder<O>[] orders) {
        this.orders = Arrays.asList(orders);
    }

    @Override
    public int compare(O first, O second) {
        for (AttributeOrder<O> order : orders) {
            int result = order.compare(first, second);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
