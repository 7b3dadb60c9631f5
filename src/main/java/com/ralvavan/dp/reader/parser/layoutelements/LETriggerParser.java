/*
 * Builds a ToggleStateDescription from a trigger element, where each trigger element adds a named
 * boolean state. A triggeredAction subtree is handed to an ActionsParser, and the actions it
 * collects are stored on the description when that subtree closes. While the sub-parser exists,
 * start, end and character events are forwarded to it, so nothing inside the subtree is read as a
 * state.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.ToggleStateDescription;
import com.ralvavan.dp.reader.parser.ActionsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LETriggerParser extends LayoutElementParser {

    /**
     * Non-null only inside a triggeredAction element; its presence alone routes events away from
     * this parser's own handling.
     */
    private ActionsParser<ToggleStateDescription> triggeredActionParser;


    public LETriggerParser(AVEDocument document) {
        super(document);
    }

    @Override
    public LayoutElementDescription createDescription() {
        return getTrigger();
    }

    public ToggleStateDescription getTrigger() {
        if (description == null) {
            description = new ToggleStateDescription();
            ((ToggleStateDescription) description).setPage(document.getCurrentPage());
        }
        return (ToggleStateDescription) description;
    }

    @Override
    public boolean isDelegating() {
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Forwarding is tested first, so a trigger element nested inside triggeredAction goes to
        // the action parser and adds no state.
        if (triggeredActionParser != null) {
            triggeredActionParser.startElement(uri, localName, qName, attributes);
        } else if (localName.contentEquals("triggeredAction") && triggeredActionParser == null) {
            triggeredActionParser = new ActionsParser<ToggleStateDescription>(document, this);
            triggeredActionParser.startElement(uri, localName, qName, attributes);
        } else if (localName.contentEquals("trigger")) {
            String stateLabel = attributes.getValue("name");
            // The one-argument Constants.parseBoolean is used here, and the name attribute is
            // stored as given, even when absent.
            boolean defaultValue = Constants.parseBoolean(attributes.getValue("defaultValue"));
            ((ToggleStateDescription) description).putState(stateLabel, defaultValue);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The closing tag reaches the sub-parser before its actions are read, so it sees its own
        // end; the field is then cleared to end delegation.
        if (localName.contentEquals("triggeredAction") && triggeredActionParser != null) {
            triggeredActionParser.endElement(uri, localName, qName);
            ((ToggleStateDescription) description).setActions(triggeredActionParser.getActions());
            triggeredActionParser = null;
        } else if(triggeredActionParser != null) {
            triggeredActionParser.endElement(uri, localName, qName);
        }
        // The superclass sees end events after the sub-parser, the reverse of the order in
        // startElement.
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text always reaches the superclass first and is passed on only while an action subtree
        // is open.
        if (triggeredActionParser != null)
            triggeredActionParser.characters(ch, start, length);
    }
}
