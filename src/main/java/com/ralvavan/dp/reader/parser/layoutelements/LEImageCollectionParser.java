/*
 * Builds a SlideshowLayoutElement for an image collection. Attributes of imageCollection, kenBurns
 * and slideshow are copied onto the description. Each image element goes to a fresh LEImageParser,
 * which receives all start, end and character events until it reports finished on an image end;
 * its image description is then added. When imageCollection closes, each collected image gets a
 * KenBurnsSettings whose zero or empty fields are filled from the collection-level values stored
 * on the description.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.SlideshowLayoutElement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEImageCollectionParser extends LayoutElementParser {

	/**
	 * inImage and imageParser are set together when an image starts and cleared together when that
	 * image's parser finishes; isDelegating reports inImage.
	 */
	private boolean inImage = false;
	private LEImageParser imageParser = null;

	@Override
	public LayoutElementDescription createDescription() {
		return getDescription();
	}

	public LEImageCollectionParser(AVEDocument document) {
		super(document);
	}

	public SlideshowLayoutElement getDescription() {
		if ((description == null)) {
			description = new SlideshowLayoutElement();
			((SlideshowLayoutElement) description).setPage(document.getPage());
		}

		return ((SlideshowLayoutElement) description);
	}

	@Override
	public boolean isDelegating() {
		return inImage;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (inImage) {
			// While an image is open, every start event goes to the image parser, including a
			// nested image element.
			imageParser.startElement(uri, localName, qName, attributes);
		} else if (localName.contentEquals("imageCollection")) {
			((SlideshowLayoutElement) description).setLooping(Constants.parseBoolean(attributes.getValue("fullScreen")));
			((SlideshowLayoutElement) description).setAutoAdvance(Constants.parseBoolean(attributes.getValue("showPageControl")));
			((SlideshowLayoutElement) description).setReverse(Constants.parseBoolean(attributes.getValue("showPageControlFullScreen")));
			((SlideshowLayoutElement) description).setShouldReset(Constants.parseBoolean(attributes.getValue("showCaption"), true));
			((SlideshowLayoutElement) description).setReady(Constants.parseBoolean(attributes.getValue("showCaptionFullScreen")));
			((SlideshowLayoutElement) description).setShuffled(Constants.parseBoolean(attributes.getValue("canScroll"), true));
			((SlideshowLayoutElement) description).setRepeat(Constants.parseBoolean(attributes.getValue("canScrollFullScreen"), true));

			((SlideshowLayoutElement) description).setCurrentPage(Constants.parseInt(attributes.getValue("startIndex"), 0));

			// A missing colour is stored as 0 instead of keeping the previous value.
			String value = attributes.getValue("cellBackgroundColor");
			if (value != null) {
				((SlideshowLayoutElement) description).setCurrentIndex(Color.parseColor(Constants.normalizeColor(value)));
			} else {
				((SlideshowLayoutElement) description).setCurrentIndex(0);
			}

			value = attributes.getValue("backgroundColor");
			if (value != null) {
				((SlideshowLayoutElement) description).setColor(Color.parseColor(Constants.normalizeColor(value)));
			} else {
				((SlideshowLayoutElement) description).setColor(0);
			}

			((SlideshowLayoutElement) description).setEnabled(Constants.parseBoolean(attributes.getValue("hidden")));

		} else if (localName.contentEquals("kenBurns")) {
			((SlideshowLayoutElement) description).setPivotX(Constants.parseFloat(attributes.getValue("delay")));
			((SlideshowLayoutElement) description).setPivotY(Constants.parseFloat(attributes.getValue("duration")));
			((SlideshowLayoutElement) description).setCaption(attributes.getValue("kenBurnsMode"));
			((SlideshowLayoutElement) description).setSpeed(Constants.parseFloat(attributes.getValue("amplitude")));
		} else if (localName.contentEquals("slideshow")) {
			((SlideshowLayoutElement) description).setDurationSeconds(Constants.parseFloat(attributes.getValue("transitionDuration")));
			((SlideshowLayoutElement) description).setDelaySeconds(Constants.parseFloat(attributes.getValue("imageDuration")));
			((SlideshowLayoutElement) description).setTransition(attributes.getValue("effect"));
			((SlideshowLayoutElement) description).setTouchable(Constants.parseBoolean(attributes.getValue("loop"), true));
		} else if (localName.contentEquals("image") && !inImage) {
			inImage = true;
			imageParser = new LEImageParser(document);
			imageParser.setParent(this);
			// The image start is also forwarded, so the new parser sees its own opening element
			// and its attributes.
			imageParser.startElement(uri, localName, qName, attributes);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// The end event reaches the image parser before the check below, so the parser can mark
		// itself finished on the image end.
		if (inImage) {
			imageParser.endElement(uri, localName, qName);
		}

		// An image end that does not finish the image parser, such as a nested image, leaves
		// delegation on.
		if (localName.contentEquals("image") && imageParser != null && imageParser.isFinished()) {
			((SlideshowLayoutElement) description).addImage(imageParser.getImageDescription());
			imageParser = null;
			inImage = false;
		} else if (localName.contentEquals("imageCollection")) {
			// apply the collection-wide Ken Burns defaults to every image that does not set its own
			for (LEImageDescription description : ((SlideshowLayoutElement) this.description).getImages()) {
				// The loop variable shadows the field, so the collection is reached through
				// this.description.
				LEImageDescription.KenBurnsSettings kenBurns = description.getKenBurns();

				// An image without its own settings gets a new KenBurnsSettings, which the checks
				// below then fill.
				if (kenBurns == null) {
					kenBurns = description.new KenBurnsSettings();
					description.setKenBurns(kenBurns);
				}

				// Collection pivotX, read from the kenBurns delay attribute, fills a zero start
				// scale: delay 2 with start scale 0 gives start scale 2, while a nonzero start
				// scale is kept.
				if ((kenBurns.getStartScale() == 0.0f) && (((SlideshowLayoutElement) this.description).getPivotX() != 0.0f)) {
					kenBurns.setStartScale(((SlideshowLayoutElement) this.description).getPivotX());
				}

				// Likewise pivotY, read from the kenBurns duration attribute, fills a zero end
				// scale.
				if ((kenBurns.getEndScale() == 0.0f) && (((SlideshowLayoutElement) this.description).getPivotY() != 0.0f)) {
					kenBurns.setEndScale(((SlideshowLayoutElement) this.description).getPivotY());
				}

				// The end scale is then capped at the slideshow imageDuration when that is
				// positive: imageDuration 3 with end scale 5 gives 3, and imageDuration 0 applies
				// no cap.
				if ((((SlideshowLayoutElement) this.description).getDelaySeconds() > 0) && (kenBurns.getEndScale() > ((SlideshowLayoutElement) this.description).getDelaySeconds())) {
					kenBurns.setEndScale(((SlideshowLayoutElement) this.description).getDelaySeconds());
				}

				// A fit mode of 0 takes the collection kenBurnsMode name when one was given.
				if (kenBurns.getFitMode() == 0 && !TextUtils.isEmpty(((SlideshowLayoutElement) this.description).getCaption())) {
					kenBurns.setFitModeName(((SlideshowLayoutElement) this.description).getCaption());
				}

				// A zero duration takes the collection speed, read from the amplitude attribute.
				if (kenBurns.getDuration() == 0.0f && ((SlideshowLayoutElement) this.description).getSpeed() != 0.0f) {
					kenBurns.setDuration(((SlideshowLayoutElement) this.description).getSpeed());
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// While an image is open, text is also passed to the image parser.
		if (inImage) {
			imageParser.characters(ch, start, length);
		}
	}

}
