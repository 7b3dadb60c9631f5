package com.ralvavan.events;

/**
 * Calls one listener of a list; used by {@link ListenerUtils#fire} for each live listener.
 *
 * @param <Listener> the type of the listeners.
 * @param <Args> the type of the value passed to them.
 */
public interface FireListener<Listener, Args>
{
    /**
     * Notifies one listener.
     *
     * @param sender the source of the event.
     * @param target the listener to notify.
     * @param param the value of the event.
     */
    public void process(Object sender, Listener target, Args param);
}
