/*
 * Mutable holder for one String; value stays null until setValue is called, and setValue accepts
 * null.
 */
package com.ralvavan.dp.connection.model;

/**
 * Basic String holder.
 */
public class ValueHolder {

	private String value;

	public ValueHolder() {
		super();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
