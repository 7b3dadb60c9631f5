package com.ralvavan.events;

/**
 * Holds one event value; the no-argument constructor leaves it null.
 */
public class EventArgs<V1>
{
	private V1 value;

	/**
	 * Accesseur de value.
	 * 
	 * @return
	 */
	public V1 getValue()
	{
		return value;
	}

	/**
	 * Constructeur de la classe
	 */
	public EventArgs()
	{
		super();
	}

	/**
	 * Constructeur de la classe
	 */
	public EventArgs(V1 value)
	{
		super();
		this.value = value;
	}

	
}
