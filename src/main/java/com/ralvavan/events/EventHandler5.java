package com.ralvavan.events;

/**
 * Callback method signature for events that involves one sender and four arguments.
 * 
 * @param <T> the type of the sender.
 * @param <V1> the type of the first argument.
 * @param <V2> the type of the second argument.
 * @param <V3> the type of the third argument.
 * @param <V4> the type of the fourth argument.
 */
public abstract class EventHandler5<T, V1, V2, V3, V4>
{

	/**
	 * Used by EventBus as the lookup key: each listener registered under exactly this class, not a
	 * subclass, is passed to handle as the sender with the same four arguments.
	 */
	private Class<T> _type;

	/**
	 * Public constructor for EventHandler5, with one argument to check if correct event type.
	 * 
	 * @param type checks if get corresponding event.
	 */
	public EventHandler5(Class<T> type)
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
	 * @param arg2 an argument for this event.
	 * @param arg3 an argument for this event.
	 * @param arg4 an argument for this event.
	 */
	public abstract void handle(T sender, V1 arg1, V2 arg2, V3 arg3, V4 arg4);

}
