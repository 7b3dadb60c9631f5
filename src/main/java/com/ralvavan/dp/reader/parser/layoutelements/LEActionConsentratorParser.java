/*
 * Builds an ActionSelector of string actions for a layout element and fills it from an actionLists
 * section. When actionLists starts, an ActionListMapParser is created. It then receives every
 * start, end and character event until it reports finished on an actionLists close, when all its
 * action lists are copied into the selector and the sub-parser is dropped.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.ActionSelector;
import com.ralvavan.dp.reader.parser.ActionListMapParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEActionConsentratorParser extends LayoutElementParser
{

    /**
     * Non-null exactly while an actionLists section is being read.
     */
    private ActionListMapParser actionListParser;
    /**
     * Gathers every character chunk this parser receives, whether inside action lists or not.
     */
    private StringBuilder text = new StringBuilder();

    @Override
    public LayoutElementDescription createDescription()
    {
        return getActionList();
    }

    public LEActionConsentratorParser(AVEDocument doc)
    {
        super(doc);
    }

    /**
     * Created on the first call and bound to the document's page current at that moment; later
     * calls return the same selector.
     */
    public ActionSelector<String> getActionList()
    {
        if (this.description == null)
        {
            this.description = new ActionSelector<String>();
            ((ActionSelector<String>)this.description).setPage(this.document.getCurrentPage());
        }

        return ((ActionSelector<String>)this.description);
    }

    @Override
    public boolean isDelegating()
    {
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        // Once a sub-parser exists, every start goes to it, nested actionLists included, so no
        // second sub-parser is created.
        if (this.actionListParser != null)
        {
            this.actionListParser.startElement(uri, localName, qName, attributes);
        }
        else if (localName.contentEquals("actionLists"))
        {
            if (this.actionListParser == null)
            {
                this.actionListParser = new ActionListMapParser(this.document, this);
                this.actionListParser.startElement(uri, localName, qName, attributes);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // An actionLists close may belong to a nested section; the selector is filled only when
        // the sub-parser reports finished, and otherwise it keeps receiving events.
        if (localName.contentEquals("actionLists") && this.actionListParser != null)
        {
            this.actionListParser.endElement(uri, localName, qName);
            if (this.actionListParser.isFinished())
            {
                ((ActionSelector<String>)this.description).putAllActions(this.actionListParser.getActionLists());
                this.actionListParser = null;
            }
        }
        else if (this.actionListParser != null)
        {
            this.actionListParser.endElement(uri, localName, qName);
        }

        // The base class sees the close only after the sub-parser has been updated.
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        if (this.actionListParser != null)
        {
            this.actionListParser.characters(ch, start, length);
        }

        this.text.append(ch, start, length);
    }
}
