package com.ralvavan.events;

import android.annotation.SuppressLint;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Object that dispatch events.
 *
 * @param <M> object type that is passed with event.
 */
public class EventDispatcher<M>
{
	/**
	 * Created on first addListener; fire and removeListener do nothing before then.
	 */
	private CopyOnWriteArrayList<EventCallback<M>> _listeners;
	
	/**
	 * Add a listener.
	 * @param listener
	 */
	@SuppressLint("NewApi")
	public void addListener(EventCallback<M> listener)
	{
		if (_listeners == null)
			_listeners = new CopyOnWriteArrayList<EventCallback<M>>();
		
		// Null is ignored, but duplicates are kept, so a listener added twice is called twice per
		// fire.
		if (listener != null)
			_listeners.add(listener);
	}
	
	/**
	 * Trigger the event.
	 * @param sender
	 * @param event
	 */
	public void fire(Object sender, M event)
	{
		if (_listeners != null)
		{
			for (EventCallback<M> listener : _listeners)
				listener.onEvent(sender, event);
		}
	}
	
	/**
	 * Remove a listener.
	 * @param listener
	 */
	public void removeListener(EventCallback<?> listener)
	{
		if (_listeners != null && listener != null)
			_listeners.remove(listener);
	}
}
