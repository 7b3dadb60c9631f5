/*
 * View event tagging one lifecycle step, from CREATE through FINISH, kept in a protected field for
 * subclasses.
 */
package com.ralvavan.dp.reader.model.events.viewevents;

/**
 * Lifecycle event
 * 
 */
public class LifecycleEvent extends ViewEvent {

    public LifecycleEvent(LifecycleState state) {
        this.state = state;
    }

    protected LifecycleState state;

    public enum LifecycleState {
        CREATE, START, RESUME, PAUSE, STOP, DESTROY, FINISH;
    }
}
