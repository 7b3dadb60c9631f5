/*
 * An action element that also carries a link's url, target and text, each a plain field set and
 * read through accessors.
 */
package com.ralvavan.dp.reader.model.layoutelements;

public class LinkLayoutElement extends ActionLayoutElement {
	private String url;
	private String target;
	private String text;
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getText() {
		return text;
	}

	public void setText(String mText) {
		this.text = mText;
	}
}
