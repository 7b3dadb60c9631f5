package com.ralvavan.dp.reader.model.events;

/**
 * Base class for all events
 * 
 */
public class BaseEvent {

    /**
     * Root of the event hierarchy. It carries no state, so subclasses hold all event data.
     */
    public BaseEvent() {
    }
}
