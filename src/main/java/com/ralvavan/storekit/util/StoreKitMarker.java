/*
 * Declares an empty public class that holds no state or behavior.
 */
package com.ralvavan.storekit.util;

public class StoreKitMarker {
}
