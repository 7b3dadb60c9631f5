package com.ralvavan.utils.observer;

/**
 * Receives the changes of an AFIObservable.
 *
 * @param <T> the type of the observed model
 */
public interface AFIObserver<T> {

    /**
     * The observed model changed.
     */
    void updateModel(T model);
}
