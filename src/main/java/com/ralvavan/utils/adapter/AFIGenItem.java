package com.ralvavan.utils.adapter;

/**
 * A view that shows one element of an AFGenAdapter.
 */
public interface AFIGenItem {

    /**
     * Shows the given element; called each time the view is bound to an element.
     */
    void updateModel(Object model);
}
