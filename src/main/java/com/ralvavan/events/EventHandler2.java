package com.ralvavan.events;

/**
 * Callback method signature for events that involves one sender and one argument.
 * 
 * @param <T> the type of the sender.
 * @param <V1> the type of argument.
 */
public abstract class EventHandler2<T, V1>
{

	/**
	 * EventBus passes each listener registered under this class to handle as the sender. Here
	 * handle is not abstract and does nothing unless overridden.
	 */
	private Class<T> _type;

	/**
	 * Public constructor for EventHandler2, with one argument to check if correct event type.
	 * 
	 * @param type checks if get corresponding event.
	 */
	public EventHandler2(Class<T> type)
	{
		_type = type;
	}

	/**
	 * Accessor for class
	 * 
	 * @return type of the caller class.
	 */
	public Class<T> getType()
	{
		return _type;
	}

	/**
	 * Use this method to react to an event.
	 * 
	 * @param sender the entity who triggered this event.
	 * @param arg1 an argument for this event.
	 */
	public void handle(T sender, V1 arg1)
	{

	}
}
