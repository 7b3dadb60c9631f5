package com.ralvavan.storekit.controller.interfaces.view;

/**
 * A view that takes a new model from outside and shows it.
 */
public interface ModelUpdatable {

    /**
     * Shows the given model in place of the current one.
     *
     * @param newModel the new model
     */
    void updateModel(Object newModel);
}
