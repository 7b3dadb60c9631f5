/*
 * Adds layout settings to a store element: collapsibility, a column count, paging and a subtitle.
 */
package com.ralvavan.storekit.entity.interfaces;

public interface ElementSettingsInterface extends StoreElementInterface {

    boolean isCollapsible();

    int getColumnCount();

    boolean isPaged();

    String getSubtitle();
}
