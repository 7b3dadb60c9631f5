package com.ralvavan.events;

import java.util.EventListener;

/**
 * Listener of an event that carries no value.
 */
public interface SimpleEvent extends EventListener
{
    /**
     * Called when the event is raised.
     *
     * @param sender the source of the event.
     */
    public void performed(Object sender);
}
