/*
 * Type -1 action that parseAction uses for codes without their own class; it keeps the raw XML
 * value as its name, plus optional XML text.
 */
package com.ralvavan.dp.reader.model.actions;

import java.io.Serializable;

public class AveGenAction extends AveActionDescription implements Serializable{
	
	private String xml;
	/**
	 * This field is separate from the base name field, so setName and getName never touch it; only
	 * getTypeName returns it.
	 */
	private String name;

	public AveGenAction(String aName) {
		super(-1);
		this.name = aName;
	}
	
	public AveGenAction(AveGenAction copy) {
		super(copy);
		this.name = copy.name;
		this.xml = copy.xml;
	}

	
	public String toString() {
		return "(AveGenAction contentID: " + this.getContentId() +", name: "+this.name+", xml: "+this.xml+")";
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}
	
	public String getTypeName() {
		return this.name;
	}
}
