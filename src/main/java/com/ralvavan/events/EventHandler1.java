package com.ralvavan.events;

/**
 * Callback method signature for events that involves one sender.
 * 
 * @param <T> the type of the sender.
 */
public abstract class EventHandler1<T>
{
    /**
     * EventBus uses this class to find registered listeners and passes each one to handle in turn.
     */
    private Class<T> type;
    
    /**
     * Constructeur de la classe.
     * @param type
     */
    public EventHandler1(Class<T> type)
    {
        this.type = type;
    }
    
    /**
     * Accesseur de type.
     * @return
     */
    public Class<T> getType()
    {
        return type;
    }

    /**
     * Perform on call action.
     * @param arg1
     */
    public abstract void handle(T arg1);
}
