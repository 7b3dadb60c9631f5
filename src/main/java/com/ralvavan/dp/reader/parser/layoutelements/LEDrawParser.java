/*
 * Builds an LEDrawDescription from the SAX events of a draw element. Attributes of draw set the
 * stroke and tool values. The text of a nested color element becomes the color. Each overlay
 * becomes a Stroke holding an image source and a mask source. A brush element hands its start
 * events to the nested BrushParser until the brush closes. The fields inDraw, colorBuffer,
 * currentOverlay, brushParser and inDefaultImage record where in the tree the parser is, so
 * startElement, characters and endElement must receive events in document order, and the
 * superclass handler runs first for each event.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LEDrawParser extends LayoutElementParser {

	/**
	 * Static, and overwritten by each constructor, so every BrushParser (a static nested class
	 * with no outer instance) builds tip paths from the document path of the most recently
	 * constructed LEDrawParser.
	 */
	private static String resourcePath = "";

	private boolean inDraw = false;
	/**
	 * Non-null only between the start and end of a color element; characters appends into it, and
	 * endElement turns it into the description's color.
	 */
	private StringBuilder colorBuffer = null;
	/**
	 * Stroke being filled while inside an overlay; it is added to the description when the overlay
	 * closes.
	 */
	private LEDrawDescription.Stroke currentOverlay = null;
	/**
	 * While non-null, every start event goes to it instead of the checks below, until the matching
	 * brush end clears it.
	 */
	private BrushParser brushParser = null;
	/**
	 * Decides whether a fileSource in the current overlay sets the mask source (after
	 * defaultImage) or the main source (after overlayImage); closing those elements does not reset
	 * it.
	 */
	private boolean inDefaultImage = false;

	@Override
	public LayoutElementDescription createDescription() {
		return getDescription();
	}

	public LEDrawParser(AVEDocument document) {
		super(document);

		resourcePath = document.getDocumentPath();
	}

	public LEDrawDescription getDescription() {
		// Created on first call with the document's current page; later calls return the same
		// instance.
		if ((description == null)) {
			description = new LEDrawDescription();
			((LEDrawDescription) description).setPage(document.getPage());
		}
		return ((LEDrawDescription) description);
	}

	@Override
	public boolean isDelegating() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (brushParser != null) {
			brushParser.startElement(uri, localName, qName, attributes);
		} else if (localName.contentEquals("draw")) {
			assert (!inDraw);

			inDraw = true;
			((LEDrawDescription) description).setStrokeWidth(Constants.parseInt(attributes.getValue("colorChannel"), 0));
			((LEDrawDescription) description).setSmooth(Constants.parseBoolean(attributes.getValue("canScroll"), false));
			((LEDrawDescription) description).setFill(Constants.parseBoolean(attributes.getValue("eraseWhenShaked"), false));
			((LEDrawDescription) description).setTool(Constants.parseInt(attributes.getValue("defaultTool"), 0));
		} else if (inDraw && localName.contentEquals("color")) {
			assert (colorBuffer == null);

			colorBuffer = new StringBuilder();
		} else if (inDraw && localName.contentEquals("overlay")) {
			assert (currentOverlay == null);

			// tolerance is given in percent, stored on a 0..256 scale
			int alphaDefault = (int) (Constants.parseFloat(attributes.getValue("alphaTolerance"), 50.0f) / 100.0f * 256.0f);
			// For alphaTolerance 25 the stored value is 25 / 100 * 256 = 64, and the fallback 50
			// gives 128; the int cast truncates, so 33 gives 84.
			currentOverlay = ((LEDrawDescription) description).new Stroke(attributes.getValue("id"), alphaDefault);
		} else if (currentOverlay != null && localName.contentEquals("overlayImage")) {
			inDefaultImage = false;
		} else if (currentOverlay != null && localName.contentEquals("defaultImage")) {
			inDefaultImage = true;
		} else if (currentOverlay != null && localName.contentEquals("fileSource")) {
			// overlayImage and defaultImage only flip inDefaultImage; the fileSource that follows
			// them reads it here.
			if (inDefaultImage) {
				currentOverlay.setMaskSource(createFileSource(attributes));
			} else {
				currentOverlay.setSource(createFileSource(attributes));
			}
		} else if (inDraw && localName.contentEquals("brush")) {
			// BrushParser reads the brush attributes when constructed; because the brushParser
			// check comes first, a fileSource inside the brush becomes the tip rather than an
			// overlay source.
			brushParser = new BrushParser((LEDrawDescription) description, attributes);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (brushParser != null && localName.contentEquals("brush")) {
			((LEDrawDescription) description).setBrushSettings(brushParser.getBrush());

			// Clearing the field returns start events to this parser's own checks.
			brushParser = null;
		} else if (inDraw && localName.contentEquals("draw")) {
			inDraw = false;
		} else if (colorBuffer != null && localName.contentEquals("color")) {
			((LEDrawDescription) description).setColor(colorBuffer.toString());
			// Reset so characters outside a color element are no longer collected.
			colorBuffer = null;
		} else if (currentOverlay != null && localName.contentEquals("overlay")) {
			((LEDrawDescription) description).addStroke(currentOverlay);
			// Cleared so the next overlay can start, as the assert at its start expects null.
			currentOverlay = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// SAX may split one text node across several calls, so the chunks are appended until the
		// color element closes.
		if (colorBuffer != null) {
			colorBuffer.append(ch, start, length);
		}
	}

	/**
	 * Static nested handler fed only by LEDrawParser.startElement; it fills one BrushSettings from
	 * the brush attributes and records a tip file source from a fileSource inside the brush.
	 */
	public static class BrushParser extends DefaultHandler {
		private LEDrawDescription.BrushSettings brush;

		public BrushParser(LEDrawDescription description, Attributes attributes) {
			brush = description.new BrushSettings();

			// Each setter gets the value of the attribute named on its line, with the second
			// argument passed to the Constants parse helper as the fallback.
			brush.setSize(Constants.parseInt(attributes.getValue("brushSize"), 25));
			brush.setOpacity(Constants.parseFloat(attributes.getValue("brushSizeScatter"), 0.0f));
			brush.setAngle(Constants.parseFloat(attributes.getValue("brushOpacity"), 1.0f));
			brush.setJitter(Constants.parseFloat(attributes.getValue("brushOpacityScatter"), 0.0f));
			brush.setSpacing(Constants.parseInt(attributes.getValue("brushAngle"), 0));
			brush.setScale(Constants.parseFloat(attributes.getValue("brushAngleScatter"), 0.0f));
			brush.setPressureSensitive(Constants.parseBoolean(attributes.getValue("brushAngleTracking"), false));
			brush.setHardness(Constants.parseInt(attributes.getValue("brushPixelStep"), 5));
			brush.setFlow(Constants.parseInt(attributes.getValue("brushScatteringRadius"), 0));
			brush.setMirrored(Constants.parseBoolean(attributes.getValue("drawAssistance"), false));
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			if (localName.contentEquals("fileSource")) {
				FileSource source = new FileSource();
				source.setRelativePath(attributes.getValue("path"));
				// The absolute path is the static resourcePath, the platform separator, then the
				// relative path; a later fileSource replaces the earlier tip.
				source.setAbsolutePath(resourcePath + File.separator + attributes.getValue("path"));

				brush.setTip(source);
			}
		}

		public LEDrawDescription.BrushSettings getBrush() {
			// Asserts run only when assertions are enabled; otherwise a brush with no fileSource
			// returns settings with no tip.
			assert (brush.getTip() != null);

			return brush;
		}
	}
}
