/*
 * A process-wide registry that maps a listener's declared class to a list of listeners, and lets a
 * caller apply one handler to every listener of that class. register and unregister edit the
 * per-class lists in the map. Each dispatch overload looks up its handler's getType() as the key
 * and calls handle on each non-null listener, passing zero to four extra arguments through
 * unchanged. All access goes through the instance returned by getInstance, and reset swaps that
 * instance for an empty one.
 */
package com.ralvavan.events;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus
{
    // Listeners
    private HashMap<Class<?>, CopyOnWriteArrayList<?>> listeners;

    /**
     * Singleton Class to simulate an observable object.
     */
    private EventBus()
    {
        // Keys are exact Class objects. A listener registered under an interface or superclass is
        // reached only by a handler whose getType() returns that same Class, never by a handler
        // for a subclass.
        listeners = new HashMap<Class<?>, CopyOnWriteArrayList<?>>();
    }

    /**
     * Return a unique instance of {@code EventBus}
     * 
     * @return {@link EventBus}
     */
    public static EventBus getInstance()
    {
        // The holder class is initialised on the first call, so the JVM's class initialisation
        // creates the instance lazily without explicit locking. After reset() this returns the
        // replacement instance.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Dispatch and event
     * 
     * @param action EventHandler1<T>
     */
    public <T> void dispatch(EventHandler1<T> action)
    {
        // The try wraps the whole loop, so a listener whose handle throws stops delivery to the
        // listeners after it. That includes a ClassCastException from a mismatched listener. The
        // exception is printed and not rethrown.
        try
        {
            Class<T> type = action.getType();
            if (listeners.containsKey(type))
            {
                CopyOnWriteArrayList<?> l = listeners.get(type);

                if (l != null && l.size() > 0)
                {
                    // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners that a
                    // handler registers or unregisters during this loop do not change the current
                    // delivery.
                    for (Object c : l)
                    {
                        if (c != null)
                        {
                            action.handle((T) c);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Dispatch and event
     * 
     * @param action EventHandler2<T>
     */
    @SuppressWarnings("unchecked")
    public <T, Param1> void dispatch(EventHandler2<T, Param1> action, Param1 param1)
    {
        try
        {
            Class<T> type = action.getType();
            if (listeners.containsKey(type))
            {
                CopyOnWriteArrayList<?> l = listeners.get(type);

                if (l != null && l.size() > 0)
                {
                    for (Object c : l)
                    {
                        if (c != null)
                        {
                            action.handle((T) c, param1);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Dispatch and event
     * 
     * @param action EventHandler
     */
    public <T, Param1, Param2> void dispatch(EventHandler3<T, Param1, Param2> action, Param1 param1, Param2 param2)
    {
        try
        {
            Class<T> type = action.getType();
            if (listeners.containsKey(type))
            {
                CopyOnWriteArrayList<?> l = listeners.get(type);

                if (l != null && l.size() > 0)
                {
                    for (Object c : l)
                    {
                        if (c != null)
                        {
                            action.handle((T) c, param1, param2);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Dispatch and event
     * 
     * @param action EventHandler
     */
    public <T, Param1, Param2, Param3> void dispatch(EventHandler4<T, Param1, Param2, Param3> action, Param1 param1,
            Param2 param2, Param3 param3)
    {
        try
        {
            Class<T> type = action.getType();
            if (listeners.containsKey(type))
            {
                CopyOnWriteArrayList<?> l = listeners.get(type);

                if (l != null && l.size() > 0)
                {
                    for (Object c : l)
                    {
                        if (c != null)
                        {
                            action.handle((T) c, param1, param2, param3);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Dispatch and event
     * 
     * @param action EventHandler
     */
    public <T, Param1, Param2, Param3, Param4> void dispatch(
            EventHandler5<T, Param1, Param2, Param3, Param4> action, Param1 param1, Param2 param2, Param3 param3,
            Param4 param4)
    {
        try
        {
            Class<T> type = action.getType();
            if (listeners.containsKey(type))
            {
                CopyOnWriteArrayList<?> l = listeners.get(type);

                if (l != null && l.size() > 0)
                {
                    for (Object c : l)
                    {
                        if (c != null)
                        {
                            action.handle((T) c, param1, param2,
                                    param3, param4);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Register to the {@code EventBus}
     * 
     * @param clazz Class<?>
     * @param listener T extends Object
     */
    public <T> void register(Class<T> clazz, T listener)
    {
        // A null listener is ignored. The contains check, which uses equals, keeps one entry per
        // listener, so registering the same object twice still delivers to it once per dispatch.
        if (listener != null)
        {
            if (!listeners.containsKey(clazz))
            {
                listeners.put(clazz, new CopyOnWriteArrayList<T>());
            }

            @SuppressWarnings("unchecked")
            CopyOnWriteArrayList<T> l = (CopyOnWriteArrayList<T>) listeners.get(clazz);

            if (!l.contains(listener))
            {
                l.add(listener);
            }
        }
    }

    /**
     * Unregister to the {@code EventBus}
     * 
     * @param clazz Class<?>
     * @param listener T extends Object
     */
    public <T> void unregister(Class<?> clazz, T listener)
    {
        if (listener != null)
        {
            if (listeners.containsKey(clazz))
            {
                @SuppressWarnings("unchecked")
                CopyOnWriteArrayList<T> l = (CopyOnWriteArrayList<T>) listeners.get(clazz);

                // The list stays in the map even when it becomes empty; dispatch then finds it and
                // skips it on the size check.
                l.remove(listener);
            }
        }
    }

    /**
     * reset the {@code EventBus}
     */
    public static void reset()
    {
        if (SingletonHolder.INSTANCE != null)
        {
            // The old map is cleared before the instance is replaced, so code still holding the
            // previous instance from getInstance sees no listeners rather than stale ones.
            SingletonHolder.INSTANCE.listeners.clear();
        }

        SingletonHolder.INSTANCE = new EventBus();
    }

    /**
     * Use inner class Singleton pattern to avoid the synchronization mechanism
     */
    private static class SingletonHolder
    {
        /**
         * Not final, so that reset() can replace it.
         */
        private static EventBus INSTANCE = new EventBus();
    }
}
