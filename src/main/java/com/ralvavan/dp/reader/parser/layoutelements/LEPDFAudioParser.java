/*
 * Turns a pdfAudio element into a karaoke description that holds one page with a PDF layer and a
 * highlight layer above it. The pdfAudio start configures the karaoke settings and builds both
 * layer descriptions; the child elements then set the PDF source, its trim and crop rectangles,
 * the audio sources and the audio zones. The end of each audioZone adds one highlight made of its
 * rectangles, tied to an audio file id. When pdfAudio ends, a whole-page highlight is added if
 * there were audio sources but no zones, and the page is built from both layers.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.KaraokeLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LayoutPage;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEPDFAudioParser extends LayoutElementParser {

	/**
	 * A {@link LEPDFDescription} which contains the replaced description.
	 */
	LEPDFDescription pdfDescription;
	
	/**
	 * A {@link KaraokeLayoutElement} which contains the animated highlights.
	 */
	KaraokeLayoutElement highlightsDescription;
	
	/**
	 * The list of rectangles associated to the current audio source.
	 */
	List<Rect> audioZoneRects;
	
	/**
	 * True if parsing the list of audio sources.
	 */
	boolean inAudioFiles = false;
	
	/**
	 * The current audio source ID.
	 */
	int audioFileId = 0;
	
	/**
	 * The karaoke highlight details.
	 */
	LEKaraokeDescription.HighlightDetails highlightDetails;
	
	/**
	 * Constructor
	 * @param document the document description
	 */
	public LEPDFAudioParser(AVEDocument document) 
	{
		super (document);
	}
	
	@Override
	public LayoutElementDescription createDescription()
	{
		return getKaraokeDescription();
	}

	@Override
	public boolean isDelegating() {
		return false;
	}

	/**
	 * Return the karaoke description linked with this parser.
	 * @return the karaoke as the description
	 */
	public LEKaraokeDescription getKaraokeDescription() {
		if (description == null) {
            description = new LEKaraokeDescription();
            ((LEKaraokeDescription) description).setPage(document.getCurrentPage());
		}
		return ((LEKaraokeDescription) description);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		// Every later branch uses pdfDescription or highlightsDescription, so pdfAudio must be the
		// enclosing element.
		if (localName.contentEquals("pdfAudio")) {
			((LEKaraokeDescription)description).setShowLyrics(false);
			((LEKaraokeDescription)description).setZIndex(-1);
			((LEKaraokeDescription)description).setVersion("2.0");
			((LEKaraokeDescription)description).setAutoScroll(true);
			
			// Updates the default karaoke highlight details.
			highlightDetails = ((LEKaraokeDescription)description).createHighlight();
			
			highlightDetails.setActive(false);
			// The highlight color falls back to red when highlightColor is missing, and the same
			// value is used for both the previous and the next index.
			highlightDetails.setPreviousIndex(Constants.parseColor(attributes.getValue("highlightColor"), Color.RED));
			highlightDetails.setNextIndex(highlightDetails.getPreviousIndex());
			highlightDetails.setStartWord(250);
			highlightDetails.setEndChar(5);
			highlightDetails.setEndWord(250);
			highlightDetails.setBounds(0, 0, 1, 1);
			
			/*
			 * Creates the layout element descriptions which will replace
			 * the current one.
			 */
			pdfDescription = new LEPDFDescription();
			
			pdfDescription.setFrame(getRect(), getParentSize());
			// The suffixes keep the identifiers of the two layers distinct from each other and
			// from the element's own id.
			pdfDescription.setIdentifier(attributes.getValue("id") + "__pdf__");
			pdfDescription.setPage(document.getCurrentPage());
			
			pdfDescription.setPageIndex(Constants.parseInt(attributes.getValue("pageIndex"), 0));
			
			highlightsDescription = new KaraokeLayoutElement();
			highlightsDescription.setFrame(new Rect(getRect()), getParentSize());
			highlightsDescription.setIdentifier(attributes.getValue("id") + "__highlights__");
			highlightsDescription.setPage(document.getCurrentPage());
			
			// Sets up the Karaoke highlight details.
			highlightsDescription.setHighlightDetails(highlightDetails);
			
		} else if (localName.contentEquals("fileSource") && (!inAudioFiles)) {
			// Outside audioFiles a fileSource is the PDF itself; inside it, the branch further
			// down adds an audio source instead.
			pdfDescription.setSource(createFileSource(attributes)); // instantiate new fileSource description
		} else if (localName.contentEquals("content")) {
			
			float rX = Constants.parseFloat(attributes.getValue("relativeX"));
			float rY = Constants.parseFloat(attributes.getValue("relativeY"));
			float rW = Constants.parseFloat(attributes.getValue("relativeWidth"));
			float rH = Constants.parseFloat(attributes.getValue("relativeHeight"));
			
			// A trim rectangle is set only when both relative sizes are positive, and a crop
			// rectangle only when both absolute sizes are positive.
			if (rW > 0 && rH > 0)
				pdfDescription.setTrimRect(new Rect(rX, rY, rW, rH));
			
			float x = Constants.parseFloat(attributes.getValue("x"));
			float y = Constants.parseFloat(attributes.getValue("y"));
			float w = Constants.parseFloat(attributes.getValue("width"));
			float h = Constants.parseFloat(attributes.getValue("height"));
			
			if (w > 0 && h > 0)
				pdfDescription.setCropRect(new Rect(x, y, w, h));
			
		} else if (localName.contentEquals("audioFiles")) {
			inAudioFiles = true;
		} else if (localName.contentEquals("fileSource") && inAudioFiles) {
			((LEKaraokeDescription)description).addAudioSource(createFileSource(attributes));
		} else if(localName.contentEquals("audioZone")) {
			// Each audioZone starts a new rectangle list; the file id defaults to 0 when missing.
			audioZoneRects = new ArrayList<Rect>();
			audioFileId = Constants.parseInt(attributes.getValue("audioFileId"), 0);
		} else if (localName.contentEquals("rect")) {
			float x = Constants.parseFloat(attributes.getValue("x"));
			float y = Constants.parseFloat(attributes.getValue("y"));
			float w = Constants.parseFloat(attributes.getValue("width"));
			float h = Constants.parseFloat(attributes.getValue("height"));
			// Rectangles add to the list of the enclosing audioZone, so a rect must sit inside
			// one.
			audioZoneRects.add(new Rect(x, y, w, h));
		} 
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		if (localName.contentEquals("audioFiles")) {
			inAudioFiles = false;
		} else if(localName.contentEquals("audioZone")) {

			// Each zone becomes one highlight made of all its rectangles, played with the given
			// audio file.
			highlightsDescription.addHighlightAt(audioZoneRects, audioFileId);
			
		} else if (localName.contentEquals("pdfAudio")) {
			// With audio but no zones, one highlight is made from the crop rectangle moved to the
			// origin and tied to audio file 0; with neither, only a log line is written.
			if (highlightsDescription.getHighlights().size() == 0){
				if (((LEKaraokeDescription)description).getAudioSources().size() > 0){
					audioZoneRects = new ArrayList<Rect>();
					Rect r = new Rect(pdfDescription.getCropRect());
					r.origin.x = 0;
					r.origin.y = 0;
					audioZoneRects.add(r);
					highlightsDescription.addHighlightAt(audioZoneRects, 0);
				} else {
					Log.d("LEPDFAudioParser" , "Invalid description, the enrichment has no audio tracks nor audio zones.");
				}
				
			}
			// The page is added whether or not a highlight was made.
			addDefaultAudioTrack();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
	}
	
	/**
	 * Adds a page holding the PDF and its highlights to the karaoke description.
	 */
	private void addDefaultAudioTrack() {
		// The size set here is replaced below by the frame's size.
		LayoutPage pageDescription = new LayoutPage();
		pageDescription.setId("0");
		pageDescription.setPage(document.getRootPage());
		pageDescription.setSize(document.getPageSize());
		pageDescription.setKind(1);
		
		// Places the frame at the page origin.
		Rect trimRect = new Rect(getRect());
		// The PDF frame is moved to the page origin so the page is exactly the element's size.
		trimRect.origin.x = 0;
		trimRect.origin.y = 0;
		trimRect.size.height = Math.max(getRect().size.height, trimRect.size.height);
		
		pageDescription.setSize(trimRect.size.copy());
		
		pdfDescription.setFrame(trimRect, getParentSize());
		pageDescription.addLayoutElement(pdfDescription);
		
		// The highlight layer covers the whole page and uses the page size as its parent size, so
		// the highlights line up with the PDF.
		highlightsDescription.setFrame(new Rect(0, 0, pageDescription.getSize().width, pageDescription.getSize().height), pageDescription.getSize().copy());
		pageDescription.addLayoutElement(highlightsDescription);
		
		((LEKaraokeDescription)description).addPage(pageDescription);
	}

}
