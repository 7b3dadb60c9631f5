/*
 * Builds a MediaPairLayoutElement from an image comparator. imageComparator attributes set full
 * screen, labels, and the before and after texts. Each image element starts a FileSourcePair whose
 * primary source comes from fileSource and whose secondary source comes from thumbSource, and both
 * are skipped inside an alternate element. When an image closes, its pair goes to the left list
 * inside comparatorBefore and to the right list inside comparatorAfter; outside both it is
 * dropped.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.MediaPairLayoutElement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEImageComparatorParser extends LayoutElementParser {

	private boolean inBefore;
	private boolean inAfter;
	private boolean inAlternate;
	/**
	 * Pair under construction; null outside an image, so sources seen there are ignored.
	 */
	private MediaPairLayoutElement.FileSourcePair currentImage;

	@Override
	public LayoutElementDescription createDescription() {

		return getDescription();
	}

	public LEImageComparatorParser(AVEDocument document) {
		super(document);

	}

	public MediaPairLayoutElement getDescription() {

		if (description == null) {
			description = new MediaPairLayoutElement();
			((MediaPairLayoutElement) description).setPage(document.getPage());
		}
		return (MediaPairLayoutElement) description;
	}

	@Override
	public boolean isDelegating() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.contentEquals("imageComparator")) {
			((MediaPairLayoutElement) description).setFullScreen(Constants.parseBoolean(attributes.getValue("fullScreen"), false));
			((MediaPairLayoutElement) description).setShowLabels(Constants.parseBoolean(attributes.getValue("showLabels"), false));
			((MediaPairLayoutElement) description).setTitle(attributes.getValue("beforeText"));
			((MediaPairLayoutElement) description).setDescription(attributes.getValue("afterText"));
		} else if (localName.contentEquals("comparatorBefore")) {
			inBefore = true;
		} else if (localName.contentEquals("alternate")) {
			inAlternate = true;

		} else if (localName.contentEquals("comparatorAfter")) {
			inAfter = true;
		} else if (localName.contentEquals("image")) {
			// A new pair replaces any unfinished one.
			currentImage = ((MediaPairLayoutElement) description).new FileSourcePair();

		} else if (!inAlternate && localName.contentEquals("fileSource")) {

			if (currentImage != null) {
				currentImage.setPrimarySource(createFileSource(attributes));
			}
		} else if (!inAlternate && localName.contentEquals("thumbSource")) {

			if (currentImage != null) {
				currentImage.setSecondarySource(createFileSource(attributes));
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.contentEquals("comparatorBefore")) {
			inBefore = false;
		} else if (localName.contentEquals("comparatorAfter")) {
			inAfter = false;
		} else if (localName.contentEquals("alternate")) {
			inAlternate = false;

		} else if (localName.equals("image")) {
			// Before is checked first, so an image inside both sections goes to the left list.
			if (inBefore) {
				((MediaPairLayoutElement) description).addLeftPair(currentImage);
			} else if (inAfter) {
				((MediaPairLayoutElement) description).addRightPair(currentImage);
			}
			// Cleared even when the pair was added to neither side.
			currentImage = null;
		}
	}
}
