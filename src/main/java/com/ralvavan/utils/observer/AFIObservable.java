package com.ralvavan.utils.observer;

/**
 * A model that tells its observers when it changes.
 */
public interface AFIObservable {

    void addObserver(AFIObserver observer);

    void removeObserver(AFIObserver observer);

    /**
     * Gives this model to the updateModel of every observer.
     */
    void notifyObservers();
}
