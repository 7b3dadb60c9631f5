/*
 * Parses a hideAndSeek element into a LinkLayoutElement, which is also returned as the sub-layout
 * by getSubLayout. Flags set by model, spotTitle and spotCount decide whether an objectReference
 * id goes to setText, setUrl or setTarget. Closing hideAndSeek sets finished3, which isFinished
 * reports. Every event except those for a layout element is first passed to
 * LEWithHiddenThingsParser.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.ActionLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.LinkLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.PageListDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEHideAndSeekParser extends LEWithHiddenThingsParser {

	/**
	 * Same object as description once getDescription has run; this field is assigned only there,
	 * and the handlers call it directly, so they rely on getDescription having run first.
	 */
	private LinkLayoutElement hideAndSeekDescription;
	
	public boolean finished3 = false;
	public boolean inModel = false;
	public boolean inSpotTitle = false;
	public boolean inSpotCount = false;

	@Override
	public LayoutElementDescription createDescription() {
		return getDescription();
	}

	@Override
	public PageListDescription getSubLayout() {
		return getDescription();
	}

	public LEHideAndSeekParser(AVEDocument document) {
		super(document);
	}

	public ActionLayoutElement getDescription() {
		if (description == null) {

			hideAndSeekDescription = new LinkLayoutElement();
			hideAndSeekDescription.setPage(document.getPage());
			description = hideAndSeekDescription;
		}
		return (LinkLayoutElement) description;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {

		// Start and end events for layout elements are not passed to the superclass.
		if (!localName.equals("layout")) {
			super.startElement(uri, localName, qName, attributes);
		}

		if (localName.equals("objectReference")) {
			// If more than one flag is set, model takes precedence, then spotCount, then
			// spotTitle.
			if (inModel) {
				hideAndSeekDescription.setText(attributes.getValue("id"));
			} else if (inSpotCount) {
				hideAndSeekDescription.setTarget(attributes.getValue("id"));
			} else if (inSpotTitle) {
				hideAndSeekDescription.setUrl(attributes.getValue("id"));
			}

		} else if (localName.equals("model")) {
			inModel = true;

		} else if (localName.equals("spotTitle")) {
			inSpotTitle = true;

		} else if (localName.equals("spotCount")) {
			inSpotCount = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		if (!localName.equals("layout")) {
			super.endElement(uri, localName, qName);
		}

		if (localName.equals("hideAndSeek")) {
			// Only the end of hideAndSeek makes isFinished return true; this class does not reset
			// the flag.
			finished3 = true;

		} else if (localName.equals("model")) {
			inModel = false;

		} else if (localName.equals("spotTitle")) {
			inSpotTitle = false;

		} else if (localName.equals("spotCount")) {
			inSpotCount = false;
		}
	}

	@Override
	public boolean isFinished() {
		return finished3;
	}

}
