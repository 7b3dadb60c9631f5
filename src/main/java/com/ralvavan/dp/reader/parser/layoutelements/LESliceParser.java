/*
 * Builds an LESliceDescription from SAX events, using boolean flags for the open enclosing
 * elements so that nested fileSource, settings and objectReference elements reach the right field.
 * Image sources and settings entries are collected while their container is open, then handed to
 * the description and cleared when imageArray or gameSettings closes. Each action element gets a
 * temporary ActionsParser that receives every event until that element closes; its actions are
 * then stored and the parser is dropped.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.ralvavan.dp.reader.parser.ActionsParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LESliceParser extends LayoutElementParser {

	/**
	 * Non-null only between the start and end of an action element. While set, it receives every
	 * event before this parser's own checks run.
	 */
	private ActionsParser<LESliceDescription> subParser;

	/**
	 * These flags show which element an objectReference sits in. The checks test chronometer
	 * first, then model, then score.
	 */
	private boolean inChronometer = false;
	private boolean inModel = false;
	private boolean inScore = false;
	/**
	 * A fileSource counts as an image source only while both an imageArray and an image are open.
	 */
	private boolean inImageArray = false;
	private boolean inImage = false;
	private boolean inGameSettings = false;
	/**
	 * A settings element with no attributes opens a group, and a settings element with attributes
	 * inside a group is one entry. This flag tells endElement which of the two is closing.
	 */
	private boolean inSettingsGroup = false;
	private boolean inSetting = false;

	/**
	 * These buffers are reused for each container: each is passed to the description when its
	 * container closes and then cleared.
	 */
	private List<FileSource> imageSources = new ArrayList<FileSource>();
	private List<LESliceDescription.SliceItem> sliceSettings = new ArrayList<LESliceDescription.SliceItem>();

	@Override
	public LayoutElementDescription createDescription() {
		return getSliceDescription();
	}

	/**
	 * Constructor.
	 * 
	 * @param document
	 *            document to parse.
	 */
	public LESliceParser(AVEDocument document) {
		super(document);
	}

	/**
	 * 
	 * @return the slice description
	 */
	public LESliceDescription getSliceDescription() {
		if (description == null) {
			description = new LESliceDescription();
			((LESliceDescription) description).setName(document.getName());
		}

		return (LESliceDescription) description;
	}

	@Override
	public boolean isDelegating() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// delegate to the correct sub description
		if (subParser != null) {
			// This forwarding runs before the checks below. For a newly opened action element
			// subParser is still null here, so its start event is delivered once, at creation.
			subParser.startElement(uri, localName, qName, attributes);
		}

		if (localName.contentEquals("slice")) {
			((LESliceDescription) description).setOrientation(Constants.parseInt(attributes.getValue("sliceOrientation")));
		}
		if(localName.contentEquals("imageArray")) {
			inImageArray = true;
		}

		if (localName.contentEquals("image")) {
			inImage = true;
		}

		// Any fileSource outside an image inside an imageArray is ignored here.
		if (localName.contentEquals("fileSource") && inImage && inImageArray) {
			imageSources.add(createFileSource(attributes));
		}

		if (localName.contentEquals("gameSettings")) {
			inGameSettings = true;

			// The defaultIndex attribute of gameSettings is stored as the slice count.
			int defaultIndex = Constants.parseInt(attributes.getValue("defaultIndex"));
			((LESliceDescription) description).setSliceCount(defaultIndex);
		}
		
		// The attribute count tells a group wrapper (none) from an entry (one or more). An entry
		// with no group open is ignored.
		if (localName.contentEquals("settings") && attributes.getLength() == 0 ) {
			inSettingsGroup = true;
		}
		
		if (localName.contentEquals("settings") && attributes.getLength() > 0 && inSettingsGroup) {
			inSetting = true;
			
			// SliceItem is a non-static inner class, so it is created through the description
			// instance.
			LESliceDescription.SliceItem item = ((LESliceDescription) description).new SliceItem();
			// The attributes map onto setters as they stand: id to label, maxGameIteration to tile
			// size, timeScale to spacing, maxTimeScale to tile scale, sliceNumber to rows,
			// maxSliceNumber to columns, sliceMode to size mode, imageCount to piece count,
			// maxImageCount to padding, and typeId to type.
			String label = attributes.getValue("id");
			int tileSize = Constants.parseInt(attributes.getValue("maxGameIteration"));
			float spacing = Constants.parseFloat(attributes.getValue("timeScale"));
			float tileScale = Constants.parseFloat(attributes.getValue("maxTimeScale"));
			int rows = Constants.parseInt(attributes.getValue("sliceNumber"));
			int columns = Constants.parseInt(attributes.getValue("maxSliceNumber"));
			int sizeMode = Constants.parseInt(attributes.getValue("sliceMode"));
			int pieceCount = Constants.parseInt(attributes.getValue("imageCount"));
			int padding = Constants.parseInt(attributes.getValue("maxImageCount"));
			String type = attributes.getValue("typeId");
			
			item.setLabel(label);
			item.setTileSize(tileSize);
			item.setSpacing(spacing);
			item.setTileScale(tileScale);
			item.setRows(rows);
			item.setColumns(columns);
			item.setSizeMode(sizeMode);
			item.setPieceCount(pieceCount);
			item.setPadding(padding);
			item.setType(type);
			
			sliceSettings.add(item);
		}

		if (localName.contentEquals("chronometer")) {
			inChronometer = true;
		}

		if (localName.contentEquals("model")) {
			inModel = true;
		}

		if (localName.contentEquals("score")) {
			inScore = true;
		}

		// The id goes to the slice name inside chronometer, to the description inside model, and
		// to the source name inside score. If several of these are open, only the first in that
		// order applies. Outside all three the id is ignored.
		if (localName.contentEquals("objectReference")) {
			if (inChronometer) {
				((LESliceDescription) description).setSliceName(attributes.getValue("id"));
			} else if (inModel) {
				((LESliceDescription) description).setDescription(attributes.getValue("id"));
			} else if (inScore) {
				((LESliceDescription) description).setSourceName(attributes.getValue("id"));
			}
		}

		if (localName.contentEquals("finishedActions")) {
			// A fresh ActionsParser replaces any current one and gets the opening event directly,
			// because the forwarding above ran while subParser was still null.
			subParser = new ActionsParser<LESliceDescription>(document, this);
			subParser.startElement(uri, localName, qName, attributes);
		}

		if (localName.contentEquals("didSaveScoreActions")) {
			subParser = new ActionsParser<LESliceDescription>(document, this);
			subParser.startElement(uri, localName, qName, attributes);
		}

		if (localName.contentEquals("loseActions")) {
			subParser = new ActionsParser<LESliceDescription>(document, this);
			subParser.startElement(uri, localName, qName, attributes);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// delegate to the correct sub description
		if (subParser != null) {
			subParser.endElement(uri, localName, qName);
		}

		// The collected sources are handed over and the buffer emptied, so the next imageArray
		// starts with none.
		if (localName.contentEquals("imageArray")) {
			inImageArray = false;
			((LESliceDescription) description).addSources(imageSources);
			imageSources.clear();
		}
		
		if (localName.contentEquals("image")) {
			inImage = false;
		}
		
		if (localName.contentEquals("gameSettings")) {
			inGameSettings = false;
			((LESliceDescription) description).addSlices(sliceSettings);
			sliceSettings.clear();
		}
		
		// In <settings><settings id="a"/></settings>, the inner end clears inSetting. The outer
		// end then finds inSetting false and closes the group.
		if (localName.contentEquals("settings") && inSetting) {
			inSetting = false;
		} else if (localName.contentEquals("settings")) {
			inSettingsGroup = false;
		}

		if (localName.contentEquals("chronometer")) {
			inChronometer = false;
		}

		if (localName.contentEquals("model")) {
			inModel = false;
		}

		if (localName.contentEquals("score")) {
			inScore = false;
		}

		// finishedActions become start actions, didSaveScoreActions end actions, and loseActions
		// tap actions. Nulling subParser stops further forwarding.
		if (localName.contentEquals("finishedActions")) {
			subParser.endElement(uri, localName, qName);
			((LESliceDescription) description).addStartActions(subParser.getActions());
			subParser = null;
		}
		
		if (localName.contentEquals("didSaveScoreActions")) {
			subParser.endElement(uri, localName, qName);
			((LESliceDescription) description).addEndActions(subParser.getActions());
			subParser = null;
		}

		if (localName.contentEquals("loseActions")) {
			subParser.endElement(uri, localName, qName);
			((LESliceDescription) description).addTapActions(subParser.getActions());
			subParser = null;
		}

	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// delegate to the correct sub description
		if (subParser != null) {
			// Text goes only to an active ActionsParser; this parser reads no text itself.
			subParser.characters(ch, start, length);
		}
	}
}
