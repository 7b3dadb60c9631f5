/*
 * Declares a single refresh operation for components that reload their content on demand.
 */
package com.ralvavan.storekit.fragment;

public interface Refreshable
{
    void refresh();
}
