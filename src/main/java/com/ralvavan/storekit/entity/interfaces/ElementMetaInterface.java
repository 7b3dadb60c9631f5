/*
 * Adds display metadata to a store element: a count, a shown flag and a badge.
 */
package com.ralvavan.storekit.entity.interfaces;

public interface ElementMetaInterface extends StoreElementInterface {

    int getCount();

    boolean isShown();

    String getBadge();
}
