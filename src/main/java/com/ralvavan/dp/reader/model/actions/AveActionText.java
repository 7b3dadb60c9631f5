/*
 * Type -21 action carrying one settable string value, null until set.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionText extends AveActionDescription {
	public AveActionText() {
		super(-21);
	}
	
	private String value = null;
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
}
