/*
 * Adds no methods. It types store elements as components, as in the native view.
 */
package com.ralvavan.storekit.entity.interfaces;

public interface ComponentInterface extends StoreElementInterface {

}
