/*
 * Serializable holder for a map of values, a map of defaults and a label; defaults has no setter
 * in this class, so only subclasses or same-package code can assign it.
 */
package com.ralvavan.dp.reader.model.annotations.payload;

import java.io.Serializable;
import java.util.HashMap;

public class ExtrasHolder implements Serializable
{
    protected HashMap<String, Object> values;
    protected HashMap<String, Object> defaults;
    protected String label;
    
	public void setValues(HashMap<String, Object> values) {
		this.values = values;
	}
	
	public HashMap<String, Object> getValues() {
		return values;
	}
	
	public HashMap<String, Object> getDefaults() {
		return defaults;
	}
	
	public void setLabel(String value) {
		this.label = value;
	}
	
	public String getLabel() {
		return label;
	}
}
