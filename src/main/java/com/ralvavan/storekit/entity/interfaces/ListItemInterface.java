/*
 * Adds no methods; it marks a store element as a list item.
 */
package com.ralvavan.storekit.entity.interfaces;

public interface ListItemInterface extends StoreElementInterface {

}
