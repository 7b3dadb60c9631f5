/*
 * Loads one item by id and reports it to a SectionLoadListener.
 */
package com.ralvavan.storekit.controller.service;

import com.ralvavan.storekit.listeners.SectionLoadListener;

public interface ItemLoader {

    void loadItem(String id, SectionLoadListener storeLoadListener);
}
