package com.ralvavan.storekit.util2;

/**
 * Declares no fields or methods; the class body is empty.
 */
public class StoreKitMarker {
}
