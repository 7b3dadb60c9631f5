package com.ralvavan.events;

/**
 * Pair of event values fixed at construction; no setters exist, and either may be null.
 */
public class EventArgs2<V1, V2>
{
	private V1 first;
	private V2 second;
	
	/**
	 * Accesseur de first.
	 * @return
	 */
	public V1 getFirst()
	{
		return first;
	}
	
	/**
	 * Accesseur de second.
	 * @return
	 */
	public V2 getSecond()
	{
		return second;
	}

	/**
	 * Constructeur de la classe
	 * @param first
	 * @param second
	 */
	public EventArgs2(V1 first, V2 second)
	{
		super();
		this.first = first;
		this.second = second;
	}
	
}
