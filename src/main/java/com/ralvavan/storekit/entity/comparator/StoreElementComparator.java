/*
 * Sorts store elements in ascending order of their order value. Comparing orders 3 and 5 gives -2,
 * so the element with order 3 comes first.
 */
package com.ralvavan.storekit.entity.comparator;

import com.ralvavan.storekit.entity.StoreElement;

import java.util.Comparator;

public class StoreElementComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareSortOrder((StoreElement) o1, (StoreElement) o2);
    }

    public int compareSortOrder(StoreElement e1, StoreElement e2) {
        return e1.getOrder() - e2.getOrder();
    }
}
