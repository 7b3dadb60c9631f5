/*
 * Reads the attributes of a frame element into a ParagraphLayoutElement. Three colour attributes
 * are parsed with Color.parseColor after Constants.normalizeColor and stored through
 * setFirstLineIndent, setLineSpacing and setSpaceAfter. gradientDirection goes to setAlign, and
 * the colors attribute is stored as given. Other elements reach only the superclass handler.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.ParagraphLayoutElement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEFrameParser extends LayoutElementParser {

	@Override
	public LayoutElementDescription createDescription() {
		return getDescription();
	}

	public LEFrameParser(AVEDocument document) {
		super(document);
	}

	public ParagraphLayoutElement getDescription() {

		// Created on first call with the document's current page, then reused.
		if (description == null) {
			description = new ParagraphLayoutElement();
			((ParagraphLayoutElement) description).setPage(document.getPage());
		}

		return (ParagraphLayoutElement) description;
	}

	@Override
	public boolean isDelegating() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.contentEquals("frame")) {
			String value;

			value = attributes.getValue("color");
			// Each colour attribute is optional; when it is absent the setter is skipped and the
			// description keeps its previous value.
			if (value != null) {
				((ParagraphLayoutElement) description).setFirstLineIndent(Color.parseColor(Constants
						.normalizeColor(value)));
			}

			value = attributes.getValue("color1");
			if (value != null) {
				((ParagraphLayoutElement) description).setLineSpacing((Color.parseColor(Constants
						.normalizeColor(value))));
			}

			value = attributes.getValue("color2");
			if (value != null) {
				((ParagraphLayoutElement) description).setSpaceAfter((Color.parseColor(Constants
						.normalizeColor(value))));
			}

			((ParagraphLayoutElement) description).setAlign(attributes.getValue("gradientDirection"));
			// The colors string is passed on as is, without colour parsing.
			value = attributes.getValue("colors");
			if (value != null) {
				((ParagraphLayoutElement) description).setLineStyle(value);
			}
		}
	}

}
