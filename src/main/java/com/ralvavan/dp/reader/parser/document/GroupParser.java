/*
 * Reads the attributes of a group element into a GalleryGroup, resolving its image and separator
 * names against the template folder of the GalleryConfig given to the constructor. A depth counter
 * tracks nesting, and done turns true once the element that opened at depth 0 has closed.
 */
package com.ralvavan.dp.reader.parser.document;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.gallery.GalleryConfig;
import com.ralvavan.dp.reader.model.gallery.GalleryGroup;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GroupParser extends DefaultHandler {

	private int depth = 0;
	private boolean done = false;
	private GalleryConfig layout;
	private GalleryGroup group;

	public GroupParser(GalleryConfig layout) {
		this.layout = layout;
		// Starts with an empty group, so getGroup never returns null even if no group element is
		// seen.
		this.group = new GalleryGroup();
	}

	public GalleryGroup getGroup() {
		return group;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (depth == 0)
			done = false;
		depth++;
		if (localName.contentEquals("group")) {
			// Each group start replaces the group, so only the last one's values are kept.
			this.group = new GalleryGroup();
			String color = attributes.getValue("color");
			// Colors are optional; when absent, the setter is not called and the group keeps its
			// default.
			if (color != null) {
				this.group.setColor(Color.parseColor(Constants.normalizeColor(color)));
			}
			// With template /data/book/theme and image g.png this gives /data/book/theme/g.png; a
			// missing attribute makes the path end in the text null.
			this.group.setImage(layout.getTemplate() + File.separator + attributes.getValue("image"));
			this.group.setSeparator(layout.getTemplate() + File.separator + attributes.getValue("separator"));
			color = attributes.getValue("textColor");
			if (color != null) {
				this.group.setTextColor(Color.parseColor(Constants.normalizeColor(color)));
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		depth--;
		if (depth == 0)
			done = true;
		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
	}
}
