/*
 * Names the anchor a type-820 action jumps to; the anchor is null until set.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionGoToAnchor extends AveActionDescription {
	
	public AveActionGoToAnchor() {
		super(820);
	}
	 
	private String anchor=null;
	
	public void setAnchor(String name) {
		this.anchor=name;
	}
	
	public String getAnchor() {
		return anchor;
	}
}
