/*
 * Copies the sort, group and name attributes of a sort element into one GallerySort. A depth
 * counter makes isDone report when the element that opened at depth 0 has closed, which
 * AVEDocumentParser checks before storing the result.
 */
package com.ralvavan.dp.reader.parser.document;

import com.ralvavan.dp.reader.model.gallery.GallerySort;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SortParser extends DefaultHandler {

	private int depth = 0;
	private boolean done = false;
	private GallerySort sort;

	public SortParser() {
		this.sort = new GallerySort();
	}

	public GallerySort getSort() {
		return this.sort;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (depth == 0)
			done = false;
		depth++;

		// Repeated sort elements overwrite the same GallerySort, so the last one's attributes win;
		// a missing attribute is passed on as null.
		if (localName.contentEquals("sort")) {
			sort.setSort(attributes.getValue("sort"));
			sort.setGroup(attributes.getValue("group"));
			sort.setName(attributes.getValue("name"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// done turns true on the close that brings depth back to 0: a sort (depth 1) with one
		// child (depth 2) is done only after the second close.
		depth--;
		if (depth == 0)
			done = true;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
	}

	public boolean isDone() {
		return this.done;
	}
}
