package com.ralvavan.events;

import java.lang.ref.WeakReference;
import java.util.EventListener;

/**
 * Class for creating a Weak link for listeners.
 * 
 * @param <T> the class of the listener.
 */
public class WeakListener<T> implements EventListener
{
    /**
     * Holds the listener weakly. After collection get returns null, and ListenerUtils then removes
     * the wrapper.
     */
    WeakReference<T> reference;
    
    /**
     * Accessor for the listener.
     * @return
     */
    public T get()
    {
        return reference.get();
    }

    /**
     * Constructor for WeakListener. This is used in addListener function when the listener
     * is weak. 
     * 
     * @param target the listener.
     */
    public WeakListener(T target)
    {
        super();
        reference = new WeakReference<T>(target);
    }
}
