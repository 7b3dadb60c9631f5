/*
 * Describes a reference element by key, URI, HTML template and TextStyle target; the constructor
 * sets the inherited color field to Color.TRANSPARENT.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.TextStyle;

public class ReferenceElementDescription extends LayoutElementDescription {
	private String key;
	/**
	 * Holds the value behind setHtmlTemplate and getHtmlTemplate.
	 */
	private String label3;
	private String uri;
	private TextStyle target;

	public ReferenceElementDescription() {
		this.color = Color.TRANSPARENT;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getKey() {
		return this.key;
	}
	
	public void setHtmlTemplate(String htmlTemplate) {
		this.label3 = htmlTemplate;
	}

	public String getHtmlTemplate() {
		return this.label3;
	}
	
	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public TextStyle getTarget() {
		return target;
	}

	public void setTarget(TextStyle target) {
		this.target = target;
	}
}
