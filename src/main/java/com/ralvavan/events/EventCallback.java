package com.ralvavan.events;

/**
 * Describes the events you can register, need to be implemented in class that
 * receive events.<br/>
 * <Br/>
 * Example : <br/>
 * <br/>
 * Dispatcher is an EventDispatcher object that we register. To access those class
 * we use the observer pattern. OnEvent is a callback function implementation.
 * <br/><br/>
 * <code>
 * var dispatcher:EventDispatcher<DefaultEvent> = new EventDispatcher<DefaultEvent>();<br/>
 * dispatcher.addListener(this);
 * <code/>
 * @param <M> message class. 
 */
public interface EventCallback<M>
{
	/**
	 * Function called when an event is raised.
	 * @param sender source of event
	 * @param event message, use to pass information.
	 */
	public void onEvent(Object sender, M event);
}
