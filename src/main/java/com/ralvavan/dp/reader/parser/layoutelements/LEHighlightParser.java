/*
 * Collects word highlight rectangles into a KaraokeLayoutElement. Each word element opens a list,
 * and each rect inside it adds its x, y, width and height as a Constants.Rect. Closing the word
 * passes the list to addHighlight.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.KaraokeLayoutElement;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEHighlightParser extends LayoutElementParser {

	/**
	 * Non-null only between a word start and its end; rect elements outside a word are ignored.
	 */
	private List<Constants.Rect> wordRects;

	@Override
	public LayoutElementDescription createDescription() {
		return getDescription();
	}

	public LEHighlightParser(AVEDocument document) {
		super(document);
	}

	public KaraokeLayoutElement getDescription() {
		if ((description == null)) {
			description = new KaraokeLayoutElement();
			((KaraokeLayoutElement) description).setPage(document.getPage());
		}
		return ((KaraokeLayoutElement) description);
	}

	@Override
	public boolean isDelegating() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// A nested word start does not replace an open list, so its rects join the outer word's
		// list, and the inner word's end hands that list over.
		if (localName.contentEquals("word") && wordRects == null) {
			wordRects = new ArrayList<Constants.Rect>();
		}

		if (localName.contentEquals("rect") && wordRects != null) {
			float x = Constants.parseFloat(attributes.getValue("x"));
			float y = Constants.parseFloat(attributes.getValue("y"));
			float width = Constants.parseFloat(attributes.getValue("width"));
			float height = Constants.parseFloat(attributes.getValue("height"));

			wordRects.add(new Constants.Rect(x, y, width, height));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.contentEquals("word") && wordRects != null) {
			((KaraokeLayoutElement) description).addHighlight(wordRects);
			// A new list is made for the next word, so this parser no longer changes the list
			// given to addHighlight.
			wordRects = null;
		}
	}
}
