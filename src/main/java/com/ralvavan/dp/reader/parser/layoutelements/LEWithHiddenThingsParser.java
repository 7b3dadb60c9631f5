/*
 * Extends the sub-layout parser to build a one-page PageListDescription for hideAndSeek and
 * spotDifferences. The root tag creates a LayoutPage sized from width and height, each closed
 * subLayout adds its description to that page, and the root's close adds the page to the list and
 * sets finished2. Items and spots become ActionTarget and ActionGroup objects tracked by the
 * in-flags, and each item, or each subLayout outside an item when spots exist, registers a target
 * with its spots. tapActions, finishedActions and resetActions each use a fresh ActionsParser.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.ActionLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.LinkLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.PageListDescription;
import com.ralvavan.dp.reader.model.layoutelements.LayoutPage;
import com.ralvavan.dp.reader.parser.ActionsParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for hideAndSeek and spotDifferences
 * Creates a subpage with additional page : the "sub layout" element.
 */
public class LEWithHiddenThingsParser extends LESubLayoutParser {
	
	/**
	 * The parser for the open tapActions, finishedActions or resetActions element; while non-null,
	 * every start and end event passed to super is also forwarded to it.
	 */
	private ActionsParser<LinkLayoutElement> actionsParser;
	/**
	 * Set when the root element closes; isFinished reports this rather than the superclass state.
	 */
	private boolean finished2 = false;
	
	/**
	 * A marker without an id turns off superclass and action forwarding until it closes; a
	 * fileSource inside it becomes the element's own source.
	 */
	public boolean inMarker = false;
	public boolean inItems = false;
	public boolean inItem = false;
	public boolean inItemImage = false;
	public boolean inSpot = false;
	public boolean inNestedSpot = false;
	private ActionLayoutElement.ActionTarget currentItem;
	private ActionLayoutElement.ActionGroup currentSpot;
	private ArrayList<ActionLayoutElement.ActionGroup> spots;
	/**
	 * -1 means targets are unordered. With findInOrder it starts at 0, and each subLayout target
	 * outside an item is named by its index: "0", "1" and so on.
	 */
	private int findOrderIndex = -1;
	boolean horizontalSplit;

	public LEWithHiddenThingsParser(AVEDocument document) {
		super(document);
	}
	

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.contentEquals("marker") && attributes.getValue("id") == null)
		{
			inMarker = true;
		}
		// Tags starting with "layout", and everything inside an id-less marker, bypass the
		// superclass and the actions parser.
		if (!localName.startsWith("layout") && !inMarker)
		{
			super.startElement(uri, localName, qName, attributes);
			// Overwritten on every forwarded start tag. For the root it is read just before
			// setKind, so splitOrientation true gives kind 1 and false or absent gives kind 2.
			horizontalSplit = Constants.parseBoolean(attributes.getValue("splitOrientation"));
			if (null != actionsParser) 
			{
				actionsParser.startElement(uri, localName, qName, attributes);
			}
		}
		if (localName.contentEquals("hideAndSeek") || localName.contentEquals("spotDifferences"))
		{
			//create the page, added to the page list when the element ends
			getSubLayout();
			// Only an explicit true value for findInOrder turns on indexed targets.
			if(null != attributes.getValue("findInOrder") && Constants.parseBoolean(attributes.getValue("findInOrder")))
			{
				findOrderIndex = 0;
			}
			inSubLayout = true;
			currentPage = new LayoutPage();
			currentPage.setRenderer(document.getSettings());
			currentPage.setPositionLocation(document.getPositionLocation());
			currentPage.setCoverPath(attributes.getValue("statsInfo"));
			currentPage.setSize(new Constants.Size(Constants.parseFloat(attributes.getValue("width")), Constants.parseFloat(attributes.getValue("height"))));
			currentPage.setRatio(5.0f);
			currentPage.setKind(!horizontalSplit ? 2 : 1);
			currentPage.setPageIndex(0);
			currentPage.setPosition(0);
			((PageListDescription) description).setCurrentIndex(0);
			((PageListDescription) description).setAnimated(false);
			((PageListDescription) description).setDoublePage(false);
			((PageListDescription) description).setAutoPlay(true);
			((PageListDescription) description).setVisible(true);
		}
		else if (localName.equals("subLayout"))
		{
			// a nested sub layout takes the whole relative frame of the page
			if (childParser instanceof LESubLayoutParser)
			{
				// Only when the child parser is a sub-layout parser is its description marked
				// embedded and given the full 0 to 1 frame of the page size.
				PageListDescription subLayout = (PageListDescription) childParser.createDescription();
				subLayout.setEmbedded(true);
				subLayout.setFrame(new Constants.Rect(0.0, 0.0, 1.0, 1.0), currentPage.getSize());
			}
		} 
		else if (localName.equals("items"))
		{
			inItems = true;
		}
		else if (localName.equals("item") && inItems)
		{
			inItem = true;
			// The title attribute names the target; an image and tap actions found inside are
			// attached to it.
			currentItem = new ActionLayoutElement.ActionTarget(attributes.getValue("title"));
		}
		else if (localName.equals("image") && inItem)
		{
			inItemImage = true;
		}
		else if (localName.equals("fileSource"))
		{
			if (inItemImage)
			{
				// An item image's fileSource goes to the target and one in an id-less marker to
				// the element; any other fileSource is ignored here.
				currentItem.setFileSource(createFileSource(attributes));
			}
			else if (inMarker)
			{
				((ActionLayoutElement) description).setFileSource(createFileSource(attributes));
			}
		}
		else if (localName.equals("spots"))
		{
			// A new list starts at each spots element, and outer spots closed later are added to
			// it.
			spots = new ArrayList<ActionLayoutElement.ActionGroup>();
		}
		else if (localName.equals("spot"))
		{
			// Two spot levels are tracked: an inner spot sets inNestedSpot, and its
			// objectReference supplies the outer group's id.
			if (inSpot)
			{
				inNestedSpot = true;
			}
			else
			{
				inSpot = true;
				currentSpot = new ActionLayoutElement.ActionGroup();
			}
		}
		else if (localName.equals("objectReference"))
		{
			if (inNestedSpot)
			{
				currentSpot.setId(attributes.getValue("id"));
			}
		}
		else if (localName.equals("tapActions"))
		{
			// Each actions element gets a fresh parser and replays its start tag to it; the three
			// branches differ only in where the result is stored on close.
			actionsParser = new ActionsParser<LinkLayoutElement>(document, this);
			actionsParser.startElement(uri, localName, qName, attributes);
		}
		else if (localName.equals("finishedActions"))
		{
			actionsParser = new ActionsParser<LinkLayoutElement>(document, this);
			actionsParser.startElement(uri, localName, qName, attributes);
		}
		else if (localName.equals("resetActions"))
		{
			actionsParser = new ActionsParser<LinkLayoutElement>(document, this);
			actionsParser.startElement(uri, localName, qName, attributes);
		}
	}


	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		// Uses the same filter as startElement, so the superclass and actions parser see matching
		// start and end tags.
		if (!localName.startsWith("layout") && !inMarker)
		{
			super.endElement(uri, localName, qName);
			if (null != actionsParser)
				actionsParser.endElement(uri, localName, qName);
		}
		
		if ((localName.contentEquals("hideAndSeek") || localName.contentEquals("spotDifferences")))
		{
			// The root's close adds the page to the list and drops the reference, and isFinished
			// turns true.
			finished2 = true;
			((PageListDescription) description).addPage(currentPage);
			currentPage = null;
		}
		else if (localName.contentEquals("subLayout"))
		{
			// A subLayout outside an item registers its own target when a spots list exists; the
			// target is named by index when ordering is on and is null otherwise.
			if (currentItem == null && spots != null)
			{
				if(findOrderIndex != -1)
				{
					ActionLayoutElement.ActionTarget t = new ActionLayoutElement.ActionTarget(String.valueOf(findOrderIndex));
					((ActionLayoutElement) description).addTargetActions(t, spots); 
					((ActionLayoutElement) description).addTarget(t);
					// Each ordered target takes the next index, so three subLayouts give "0", "1"
					// and "2".
					findOrderIndex++;
				}
				else
				{
					((ActionLayoutElement) description).addTargetActions(null, spots); 
					((ActionLayoutElement) description).addTarget(null); 
				}
			}
			// Each closed subLayout's description is added to the page built for the root.
			if (null != childParser)
				currentPage.addLayoutElement(childParser.createDescription());
		}
		else if (localName.contentEquals("marker") && inMarker)
		{
			inMarker = false;
		}
		else if (localName.equals("items") && inItems)
		{
			inItems = false;
		}
		else if (localName.equals("item"))
		{	
			// Registers the item with the spots gathered inside it (null if none), then clears
			// both so the next item starts fresh.
			inItem = false;
			((ActionLayoutElement) description).addTargetActions(currentItem, spots);
			((ActionLayoutElement) description).addTarget(currentItem);
			currentItem = null;
			spots = null;
		}
		else if (localName.equals("image"))
		{
			inItemImage = false;
		}
		else if (localName.equals("spot"))
		{	
			if (inNestedSpot)
			{
				inNestedSpot = false;
			}
			else
			{
				inSpot = false;
				// Only an outer spot's close adds its group to the current list.
				spots.add(currentSpot);
			}
		}
		else if (localName.equals("tapActions"))
		{
			actionsParser.endElement(uri, localName, qName);
			// Tap actions go to the open spot if there is one, else to the open item; outside both
			// they are not stored.
			if (inSpot)
			{
				currentSpot.addActions(actionsParser.getActions());
			}
			else if (inItem)
			{
				currentItem.addActions(actionsParser.getActions());
			}
			actionsParser = null;
		}
		else if (localName.equals("finishedActions"))
		{
			// Finished actions are added to the element's own action list.
			actionsParser.endElement(uri, localName, qName);
			((ActionLayoutElement) description).addActions(actionsParser.getActions());
			actionsParser = null;
		}
		else if (localName.equals("resetActions"))
		{
			// Reset actions are stored as the element's pending actions.
			actionsParser.endElement(uri, localName, qName);
			((ActionLayoutElement) description).setPendingActions(actionsParser.getActions());
			actionsParser = null;
		}
	}
	
	@Override
	public boolean isFinished() {
		return finished2;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text goes to the superclass, and also to the actions parser while one is active.
		super.characters(ch, start, length);
    	if (null != actionsParser)
			actionsParser.characters(ch, start, length);
	}
}
