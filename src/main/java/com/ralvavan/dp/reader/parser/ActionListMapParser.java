/*
 * Collects action lists from an XML stream into a map keyed by list id. Each actionList element
 * starts a fresh ActionsParser. That parser gets the opening event, then every nested start, end
 * and character event. When the list closes, its actions are stored under the id attribute and the
 * parser is dropped. A depth counter on the first element's name lets isFinished report when that
 * element has closed.
 */
package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ActionListMapParser extends DefaultHandler implements ParentHandler {

	/**
	 * Filled on each closing actionList; a repeated id replaces the earlier list, as HashMap.put
	 * does.
	 */
	private Map<String, List<AveActionDescription>> actionListsById;

	private AVEDocument document;

	private int depth;
	
	private String rootElementName;
	
	private ActionsParser<?> currentActionParser;

	private StringBuilder textBuffer = new StringBuilder();

	private StringBuilder currentId = new StringBuilder();

	protected AveActionDescription.EventType defaultActionType = AveActionDescription.EventType.Click;

	protected ParentHandler parent;

	public ActionListMapParser(final AVEDocument document, final ParentHandler parent) {
		super();
		this.document = document;
		this.actionListsById = new HashMap<String, List<AveActionDescription>>();
		this.parent = parent;
	}
	
	@Override
	public ParentHandler getParent() {
		return parent;
	}

	public Map<String, List<AveActionDescription>> getActionLists() {
		return actionListsById;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		super.startElement(uri, localName, qName, attributes);

		// Only elements named like the root change depth, so a nested element with the root's name
		// keeps isFinished false until the outer one also closes.
		if ((rootElementName != null) && rootElementName.contentEquals(localName))
			depth++;
		
		if (rootElementName == null) {
			rootElementName = localName;
			depth++;
		}
		
		if (currentActionParser != null) {
			currentActionParser.startElement(uri, localName, qName, attributes);
		} else if (localName.contentEquals("actionList")) {
			currentId.setLength(0);
			// A missing id makes getValue return null, which StringBuilder appends as the text
			// "null", so that list is stored under that key.
			currentId.append(attributes.getValue("id"));

			if (currentActionParser == null) {
				currentActionParser = new ActionsParser<>(document, this);
				currentActionParser.startElement(uri, localName, qName, attributes);
			}
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (rootElementName.contentEquals(localName))
			depth--;
		
		if (localName.contentEquals("actionList")) {
			currentActionParser.endElement(uri, localName, qName);
			actionListsById.put(currentId.toString(), currentActionParser.getActions());
			currentActionParser = null;
		} else if (null != currentActionParser) {
			currentActionParser.endElement(uri, localName, qName);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		if (currentActionParser != null) {
			currentActionParser.characters(ch, start, length);
		}

		this.textBuffer.append(ch, start, length);
	}
	
	public boolean isFinished() {
		return (depth == 0) && (rootElementName != null);
	}
}
