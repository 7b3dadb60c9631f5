package com.ralvavan.events;

import com.ralvavan.utils.EventListenerList;

/**
 * A Utility class to manage notifications for event listen.
 *
 */
public class ListenerUtils
{
    /**
     * Method to fire all listeners for a given event.
     * 
     * @param sender
     *            - The notifier.
     * @param listeners
     *            - A list of listeners.
     * @param listener
     *            - The current listener
     */
    public static <Listener> void fire(Object sender, EventListenerList listeners,
            FireListener<Listener, Object> listener)
    {
        // Listeners receive null as the arguments.
        fire(sender, listeners, listener, null);
    }

    /**
     * Method to fire all listeners for a given event.
     * 
     * @param sender
     *            - The notifier.
     * @param listeners
     *            - A list of listeners.
     * @param listener
     *            - The current listener
     * @param args
     *            - A list of arguments to pass to listener (notification)
     */
    public static <Listener, Args> void fire(Object sender, EventListenerList listeners,
            FireListener<Listener, Args> listener, Args args)
    {
        // The array holds pairs: the registered class at even indexes and the listener at the next
        // odd one. Only entries registered as WeakListener.class are touched.
        Object[] array = listeners.getListenerList();

        for (int i = 0; i < array.length; i += 2)
        {
            if (array[i] == WeakListener.class)
            {
                @SuppressWarnings("unchecked")
                WeakListener<Listener> wl = (WeakListener<Listener>) array[i + 1];

                Object gcListener = wl.get();

                if (gcListener != null)
                {
                    listener.process(sender, (Listener) gcListener, args);
                }
                else
                {
                    // A wrapper whose target was collected is removed instead of being called, and
                    // iteration continues over the array read before the loop.
                    listeners.remove(WeakListener.class, wl);
                }
            }
        }

    }

    /**
     * Method to remove a weak event listener.
     * 
     * @param listeners
     *            - List of listeners.
     * @param listener
     *            - Listener to remove
     */
    public static <Listener> void removeListener(EventListenerList listeners, Listener listener)
    {
        Object[] array = listeners.getListenerList();

        for (int i = 0; i < array.length; i += 2)
        {
            if (array[i] == WeakListener.class)
            {
                @SuppressWarnings("unchecked")
                WeakListener<Listener> wl = (WeakListener<Listener>) array[i + 1];

                Object gcListener = wl.get();

                // Matches by identity, not equals, and also drops wrappers whose target was
                // already collected.
                if (gcListener == null || gcListener == listener)
                {
                    listeners.remove(WeakListener.class, wl);
                }
            }
        }
    }

    /**
     * Method to remove all listeners from a list of listeners.
     * 
     * @param listeners
     *            - List of listeners.
     */
    public static <Listener> void removeAll(EventListenerList listeners)
    {
        Object[] array = listeners.getListenerList();

        for (int i = 0; i < array.length; i += 2)
        {
            // Entries registered under other classes stay in the list.
            if (array[i] == WeakListener.class)
            {
                @SuppressWarnings("unchecked")
                WeakListener<Listener> wl = (WeakListener<Listener>) array[i + 1];

                listeners.remove(WeakListener.class, wl);
            }
        }
    }

    /**
     * Method to wrap a gc (garbage collector) listener.
     * @param listener - Listener to wrap
     * @return
     */
    public static <T> WeakListener<T> wrap(T listener)
    {
        // The caller must keep a strong reference to the listener elsewhere; otherwise it may be
        // collected and silently stop receiving events.
        return new WeakListener<T>(listener);
    }
}
