/*
 * Adds nothing to the element contract; the subscription contract builds on it.
 */
package com.ralvavan.storekit.entity.interfaces;

public interface ExtendedElementInterface extends ElementInterface {

}
