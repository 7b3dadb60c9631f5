/*
 * Link targets. A _blank web link is turned into a subscription element by the subscription
 * container.
 */
package com.ralvavan.storekit.entity.types;

public enum LinkTarget {
    _self,
    _blank
}
