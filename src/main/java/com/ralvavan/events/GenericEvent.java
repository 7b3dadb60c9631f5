package com.ralvavan.events;

import java.util.EventListener;

/**
 * Listener of an event that carries one value, wrapped in an {@link EventArgs}.
 *
 * @param <T> the type of the value.
 */
public interface GenericEvent<T> extends EventListener
{
    /**
     * Called when the event is raised.
     *
     * @param sender the source of the event.
     * @param args the value of the event.
     */
    public void performed(Object sender, EventArgs<T> args);
}
