/*
 * Builds an ImageLayoutElement for a video element from SAX events. The video element's attributes
 * fill playback flags, an alternate still image, caption, delay, channel and duration, and a
 * depth-two fileSource sets the video source. An image inside alternateImage is handed to an
 * LEImageParser until it reports finished. Character data goes to the activity-description buffer
 * while that element is open and to the caption buffer otherwise; caption text replaces the
 * caption attribute. If the video closes with no source, the description is set to null.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.ImageLayoutElement;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEVideoParser extends LayoutElementParser {

	/**
	 * Collects simpleCaption text, but also gets all character data outside activityDescription,
	 * which is why it is cleared when a simpleCaption starts.
	 */
	private StringBuilder captionBuilder;
	private StringBuilder descriptionBuilder;

	/**
	 * Set at activityDescription start and cleared by the next end element that reaches the
	 * activity branch in endElement.
	 */
	private boolean inActivityDescription;
	private boolean inAlternateImage;
	
	/**
	 * Non-null while an alternate image is parsed; every start and end event goes to it until it
	 * reports finished.
	 */
	private LEImageParser imageParser;

	public LEVideoParser(AVEDocument document) {
		super(document);		
		captionBuilder = new StringBuilder();
		descriptionBuilder = new StringBuilder();
		inActivityDescription = false;
		inAlternateImage = false;
		imageParser = null;
	}

	@Override
	public LayoutElementDescription createDescription() {
		return getVideo();
	}
	public ImageLayoutElement getVideo() {
		if (description == null)
		{
			description = new ImageLayoutElement();
			((ImageLayoutElement) description).setPage(document.getCurrentPage());
		}
			
		return (ImageLayoutElement) description;
	}

	@Override
	public boolean isDelegating() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {

		super.startElement(uri, localName, qName, attributes);

		// Delegation is checked first, so video, fileSource and other tags inside the alternate
		// image are not read here.
		if (imageParser != null) {
			imageParser.startElement(uri, localName, qName, attributes);
		} else {
			if (localName.contentEquals("video")) {
					
				// Autoplay
				String autoPlayValue = attributes.getValue("autoPlay");
				if (autoPlayValue != null)
					((ImageLayoutElement) description).setAutoPlay(autoPlayValue.equals("1"));
					
				// Close at end
				String closeAtEndValue = attributes.getValue("closeAtEnd");
				if (closeAtEndValue != null)
					((ImageLayoutElement) description).setMuted(closeAtEndValue.equals("1"));
					
				// Fullscreen only
				String fullScreenOnlyValue = attributes.getValue("fullScreenOnly");
				if (fullScreenOnlyValue != null)
					((ImageLayoutElement) description).setPaused(fullScreenOnlyValue.equals("1"));
					
				// The attribute is a path relative to the document; the absolute path joins the
				// document path, a separator and that value, so "img/a.png" under "/data/doc"
				// becomes "/data/doc/img/a.png" on a Unix separator. It sets the file source, not
				// the video source.
				if (attributes.getValue("alternateImage") != null) {						
					FileSource alternateFileSource = new FileSource();
					alternateFileSource.setType(Constants.FileSourceType.File);
					alternateFileSource.setRelativePath(attributes.getValue("alternateImage"));
					alternateFileSource.setAbsolutePath(document.getDocumentPath() + File.separator + attributes.getValue("alternateImage"));
					((ImageLayoutElement) description).setFileSource(alternateFileSource);
				}
					
				if (attributes.getValue("fullscreen") != null) {
					((ImageLayoutElement) description).setFullscreen(attributes.getValue("fullscreen").equals("1"));	
				}

				((ImageLayoutElement) description).setCaption(attributes.getValue("caption"));
					
				// Autoplay delay
				if (attributes.getValue("autoPlayDelay") != null) {
						// autoPlayDelay is in seconds and may be fractional; it is scaled to
						// milliseconds and truncated, so "1.5" becomes 1500 and "0.0004" becomes
						// 0.
						float autoPlayDelayWithMillies = Float.parseFloat(attributes.getValue("autoPlayDelay"));
						long autoPlayDelayInMillis = (long) (autoPlayDelayWithMillies * 1000f);
						((ImageLayoutElement) description).setAutoPlayDelay(autoPlayDelayInMillis);
					}
					
					// Control Bar Hidden
					boolean hiddenControlBar = false;
					// Defaults to false when the attribute is absent, and the result is stored
					// through setLoaded.
					if (attributes.getValue("hiddenControlBar") != null)
						hiddenControlBar = Constants.parseBoolean(attributes.getValue("hiddenControlBar"));
					((ImageLayoutElement) description).setLoaded(hiddenControlBar);
					
					// Loop
					if (attributes.getValue("loop") != null && attributes.getValue("loop").equals("1"))
						((ImageLayoutElement) description).setLoop(true);
					
					// Channel
					if (attributes.getValue("channel") != null)
						((ImageLayoutElement) description).setChannel(Integer.parseInt(attributes.getValue("channel")));
					
					// Activity duration
					String durationStr = attributes.getValue("duration");
					// Duration defaults to 0 when missing; a non-numeric value throws
					// NumberFormatException.
					long duration = (durationStr != null) ? Long.parseLong(durationStr)  : 0;				
					((ImageLayoutElement) description).setDuration(duration);
					
			} else if (localName.contentEquals("fileSource") && isAtDepthTwo()
					&& !inAlternateImage && actionParser == null) {
				((ImageLayoutElement) description).setSource(createFileSource(attributes));
			} else if (localName.contentEquals("simpleCaption")) {
				// A new simpleCaption discards text gathered so far, such as whitespace between
				// earlier tags.
				captionBuilder.setLength(0);
			} else if (localName.contentEquals("alternateImage")) {
				inAlternateImage = true;
			} else if (localName.contentEquals("image") && inAlternateImage) {

				if (imageParser == null) {
					imageParser = new LEImageParser(document);
					// The sub-parser's parent is this video parser, and its start event is
					// replayed so it sees its own root tag.
					imageParser.setParent(this);
					imageParser.startElement(uri, localName, qName, attributes);
				}
			} else if (localName.contentEquals("tincanAccess")) {					
				((ImageLayoutElement) description).setActivityId(attributes.getValue("activityId"));
				((ImageLayoutElement) description).setActivityName(attributes.getValue("activityName"));
				// Uses the one-argument Constants.parseBoolean, so a missing activated attribute
				// falls to that method's default.
				String isActivated = attributes.getValue("activated");
				((ImageLayoutElement) description).setActivated(Constants.parseBoolean(isActivated));
			} else if (localName.contentEquals("activityDescription")) {
				inActivityDescription = true;
			}			
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Caption text replaces the caption attribute only when it is non-empty. Outside an
		// alternate image, this branch bypasses action handling for this tag.
		if (imageParser == null && localName.equals("simpleCaption") && captionBuilder.length() > 0) {
			((ImageLayoutElement) description).setCaption(captionBuilder.toString());
			// Cleared after use so the next caption does not inherit this text; this branch skips
			// the sub-parser and activity handling below.
			captionBuilder.setLength(0);
		} else {
			if (imageParser != null) {
				imageParser.endElement(uri, localName, qName);
				// Only when the sub-parser reports finished is its description copied and
				// delegation ended; until then end events keep going to it.
				if (imageParser.isFinished()) {
					((ImageLayoutElement) description).setImageDescription(imageParser.getImageDescription());
					imageParser = null;
				}
			} else if (localName.equals("video") && ((ImageLayoutElement) description).getSource() == null) {
				// Cannot have video with no fileSources
				Log.w("DEBUG", "LEVideo parsing critical error: no fileSource!");
				// A video without a source keeps no description; the superclass end handling still
				// runs afterwards.
				description = null;
			} else if (inActivityDescription) {
				((ImageLayoutElement) description).setActivityDescription(descriptionBuilder.toString());
				descriptionBuilder = new StringBuilder();
				// This branch runs on any end tag not matched above while the flag is set, so the
				// first closing tag after activityDescription starts stores the text.
				inActivityDescription = false;
			}
		}
			
		// Superclass end handling runs last, after this parser has updated its own state.
		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		super.characters(ch, start, length);
		
		// While the inherited actionParser is active, text is not collected into either buffer.
		if (this.actionParser != null)
			return;
		
		if (inActivityDescription)
			descriptionBuilder.append(ch, start, length);
		else
			captionBuilder.append(ch, start, length);
	}

	
}
