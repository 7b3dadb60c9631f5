/*
 * Gathers the actions under a pageDidAppears element into a page action container. A
 * pageDidAppears start creates an ActionsParser that then receives every start, end and text
 * event. When a pageDidAppears ends and the sub-parser reports itself balanced, its actions are
 * added to the container and the sub-parser is dropped.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.ActionContainerDescription;
import com.ralvavan.dp.reader.parser.ActionsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Class used to parse a {@link ActionContainerDescription}.
 */
public class LEPageActionsParser extends LayoutElementParser {

	/**
	 * The current instance of {@link ActionsParser}
	 */
	private ActionsParser<ActionContainerDescription> actionsParser;

	/**
	 * Constructor with {@link AVEDocument}
	 */
	public LEPageActionsParser(AVEDocument document) {
		super(document);
	}

	@Override
	public LayoutElementDescription createDescription()
	{
		return getPageActionsDescription();
	}
	
	@Override
	public boolean isDelegating() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Once a sub-parser exists, every start event goes to it, including nested pageDidAppears
		// elements.
		if (actionsParser != null) {
			actionsParser.startElement(uri, localName, qName, attributes);
		} else {
			if (localName.contentEquals("pageDidAppears")) {
				if (actionsParser == null) {
					actionsParser = new ActionsParser<ActionContainerDescription>(document, this);
					// The sub-parser also receives its own opening element.
					actionsParser.startElement(uri, localName, qName, attributes);
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.contentEquals("pageDidAppears") && actionsParser != null) {
			actionsParser.endElement(uri, localName, qName);

			// While the sub-parser is not balanced, this end belongs to a nested element, so the
			// sub-parser stays active and the actions are not added yet.
			if (actionsParser.isBalanced()) {
				((ActionContainerDescription) description).addActions(actionsParser.getActions());
				actionsParser = null;
			}
		} else {
			if (actionsParser != null) {
				actionsParser.endElement(uri, localName, qName);
			}
		}

		// The base class sees the end only after the sub-parser has handled it, the reverse of the
		// order used in startElement.
		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		if (actionsParser != null) {
			actionsParser.characters(ch, start, length);
		}
	}

	/**
	 * Return the pageActions description linked with this parser.
	 * 
	 * @return the {@link ActionContainerDescription} linked with this parser
	 */
	public ActionContainerDescription getPageActionsDescription() {
		if (description == null) {
            description = new ActionContainerDescription();
			((ActionContainerDescription) description).setPage(document.getCurrentPage());
		}
		return ((ActionContainerDescription) description);
	}

}
