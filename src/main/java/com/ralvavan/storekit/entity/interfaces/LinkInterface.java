/*
 * Store element contract that also exposes a link as a plain string.
 */
package com.ralvavan.storekit.entity.interfaces;

public interface LinkInterface extends StoreElementInterface {
    String getLink();
}
