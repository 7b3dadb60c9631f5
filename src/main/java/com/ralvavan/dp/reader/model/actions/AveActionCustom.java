/*
 * Carries one free-form string value as a type -28 action; the value is null until set.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionCustom extends AveActionDescription {
	
	private String value;

	public AveActionCustom() {
		super(-28);
	}
	

	public void setValue(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}
}
