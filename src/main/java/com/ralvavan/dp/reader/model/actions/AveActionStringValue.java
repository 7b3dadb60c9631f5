/*
 * Type -30 action whose string value is fixed at construction, since there is no setter.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionStringValue extends AveActionDescription {
	
	public AveActionStringValue(String value) {
		super(-30);
		this.value = value;
	}

	private String value = null;
	
	public String getValue() {
		return value;
	}
}
