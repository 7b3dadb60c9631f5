/*
 * Action layout element that adds one text string, null until set, with a plain setter and getter.
 */
package com.ralvavan.dp.reader.model.layoutelements;

public class TextElementDescription extends ActionLayoutElement {
	private String text;

	public void setText(String text) {
		this.text = text;
	}
	
	public String getText() {
		return this.text;
	}
}
