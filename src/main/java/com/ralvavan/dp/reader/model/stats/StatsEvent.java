/*
 * Abstract base for stats events holding a name and a label, with each subclass returning its own
 * type number from getType.
 */
package com.ralvavan.dp.reader.model.stats;

import java.io.Serializable;

public abstract class StatsEvent implements Serializable {
	
	private String name = "";
	private String label = "";
	private Object extra = null;

	public StatsEvent() {
		super();
		// The no-arg name is "%p", the same token that StatsPayload.applyTemplate replaces with
		// the section id.
		name = "%p";
	}
	
	public StatsEvent(String name)
	{
		super();
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public abstract int getType();

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	

}
