package com.ralvavan.storekit.controller.interfaces.view;

import com.ralvavan.storekit.view.generic.ModelObserver;

/**
 * A view that takes a new model from outside and shows it: a {@link ModelObserver} of any model,
 * so the store's lists can hold it in their cells.
 */
public interface ModelUpdatable extends ModelObserver<Object> {

    /**
     * Shows the given model in place of the current one.
     *
     * @param newModel the new model
     */
    @Override
    void updateModel(Object newModel);
}
