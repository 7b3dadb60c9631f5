/*
 * Loads the content behind a list item and reports it to a CategoryListListener.
 */
package com.ralvavan.storekit.controller.service;

import com.ralvavan.storekit.entity.interfaces.ListItemInterface;
import com.ralvavan.storekit.listeners.CategoryListListener;

public interface ContentListener {
    void loadContent(ListItemInterface item, CategoryListListener callback);
}
