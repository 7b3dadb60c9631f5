package com.ralvavan.events;

/**
 * Callback method signature for events that involves one sender and two arguments.
 * 
 * @param <T> the type of the sender.
 * @param <V1> the type of the first argument.
 * @param <V2> the type of the second argument.
 */
public abstract class EventHandler3<T, V1, V2>
{

	/**
	 * EventBus passes every listener registered under exactly this class to handle as the sender,
	 * with the same two arguments for each call.
	 */
	private Class<T> _type;

	/**
	 * Public constructor for EventHandler3, with one argument to check if correct event type.
	 * 
	 * @param type checks if get corresponding event.
	 */
	public EventHandler3(Class<T> type)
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
	 */
	public abstract void handle(T sender, V1 arg1, V2 arg2);

}
