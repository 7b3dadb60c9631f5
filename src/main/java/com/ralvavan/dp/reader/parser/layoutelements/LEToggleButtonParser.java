/*
 * Builds a ButtonDescription for a toggle button from SAX events. The toggleButton element sets
 * click mode, graying and highlight, and its selectedState child sets stickiness and the exclusion
 * channel. Three pieces of state decide where a fileSource goes: the pressed image, the tint mask
 * or the normal image. A colorOverlay element builds a TintSettings, which is attached to the
 * button only when that element closes. Once the inherited actionParser is non-null, both handlers
 * return right after the superclass call, so nested action markup is handled only there.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.ButtonDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEToggleButtonParser extends LayoutElementParser {

	/**
	 * True from selectedState start to its end; while set, a fileSource becomes the pressed-state
	 * image.
	 */
	private boolean inSelectedState = false;
	private boolean inDefaultImage = false;
	/**
	 * Non-null only between colorOverlay start and end; holds the tint being built so a nested
	 * fileSource can set its mask.
	 */
	private ButtonDescription.TintSettings colorOverlay = null;

	public LEToggleButtonParser(AVEDocument document) {
		super(document);
	}

	@Override
	public LayoutElementDescription createDescription() {
		return getToggleButton();
	}
	
	/**
	 * Creates the description lazily on the first call, tied to the document's current page, and
	 * returns that same instance on every later call.
	 */
	public ButtonDescription getToggleButton() {
		if (description == null) {
			description = new ButtonDescription();
			((ButtonDescription) description).setPage(document.getCurrentPage());
		}
		return (ButtonDescription) description;
	}

	@Override
	public boolean isDelegating() {
		return false;
	}
	
	/**
	 * Only 7- and 9-character strings are parsed, and any other length yields Color.BLACK. A
	 * 9-character value goes through Constants.normalizeColor first. For example "#FF0000" is
	 * parsed directly, while "abc" gives black.
	 */
	protected int parseColor(String stringValue) {
		int colorValue = Color.BLACK;
		if (stringValue.length() == 7) {
			colorValue = Color.parseColor(stringValue);
		} else if (stringValue.length() == 9) {
			stringValue = Constants.normalizeColor(stringValue);
			colorValue = Color.parseColor(stringValue);
		}
		return colorValue;
	}

	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		if (null != actionParser)
			return; // we have a sub parser parsing for us
		
		// touchType and grayedWhenPressed are applied only when present, and only "1" counts as
		// grayed; needHighlight is always applied, defaulting to false when absent.
		if (localName.contentEquals("toggleButton")) {
			if (attributes.getValue("touchType") != null)
				((ButtonDescription) description).setClickMode(ButtonDescription.ClickMode.fromValue(Integer.parseInt(attributes.getValue("touchType"))));
				
			if (attributes.getValue("grayedWhenPressed") != null)
				((ButtonDescription) description).setGrayedWhenPressed(attributes.getValue("grayedWhenPressed").contentEquals("1"));
				
			((ButtonDescription) description).setTinted(Constants.parseBoolean(attributes.getValue("needHighlight"), false));
		} else if (localName.contentEquals("selectedState")) {
			
			// Manage button stickyness
			if (attributes.getValue("selected") != null)
				((ButtonDescription) description).setSticky(attributes.getValue("selected").contentEquals("1"));
				
			// Manage button exclusion channel
			if (attributes.getValue("exclusionChannel") != null)
				((ButtonDescription) description).setZIndex(Integer.parseInt(attributes.getValue("exclusionChannel")));
			
			inSelectedState = true;
		} else if (localName.contentEquals("fileSource") && (inSelectedState || colorOverlay != null || inDefaultImage)) {
			// The order of the tests sets precedence: if selectedState and colorOverlay were both
			// open, the pressed image wins over the mask, and the normal image is used only inside
			// defaultImage alone.
			if (inSelectedState)
				((ButtonDescription) description).setPressedSource(createFileSource(attributes));
			else if (colorOverlay != null)
				colorOverlay.setMaskSource(createFileSource(attributes));
			else
				((ButtonDescription) description).setNormalSource(createFileSource(attributes));
		} else if (localName.contentEquals("colorOverlay")) {
			// TintSettings is an inner class, so it is created through the description instance.
			// blendMode and colorChannel go through Integer.parseInt and color through parseColor,
			// so a missing value for any of the three throws.
			colorOverlay = ((ButtonDescription) description).new TintSettings();
			colorOverlay.setBlendMode(Integer.parseInt(attributes.getValue("blendMode")));
			colorOverlay.setTintColor(parseColor(attributes.getValue("color")));
			colorOverlay.setAlpha(Integer.parseInt(attributes.getValue("colorChannel")));
		} else if (localName.contentEquals("defaultImage")) {
			inDefaultImage = true;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		super.endElement(uri, localName, qName);
		if (null != actionParser)
			return; // we have a sub parser parsing for us
		// Every branch here only clears state set by the matching start tag, so sources found
		// later go to the right place.
		if (localName.contentEquals("selectedState"))
			inSelectedState = false;
		else if (localName.contentEquals("colorOverlay")) {
			((ButtonDescription) description).setTint(colorOverlay);
			// Cleared after the tint is stored, so later fileSource elements no longer go to the
			// mask.
			colorOverlay = null;
		} else if (localName.contentEquals("defaultImage")) {
			inDefaultImage = false;
		}
	}
}
