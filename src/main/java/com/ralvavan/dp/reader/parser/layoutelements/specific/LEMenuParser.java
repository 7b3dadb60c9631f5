/*
 * Parses a menubayard element into a StyledElementDescription, leaving common attributes and
 * actions to the base class and only reading the style code.
 */
package com.ralvavan.dp.reader.parser.layoutelements.specific;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.ElementStyle;
import com.ralvavan.dp.reader.model.layoutelements.styled.StyledElementDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LayoutElementParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEMenuParser extends LayoutElementParser
{

    public LEMenuParser(AVEDocument document)
    {
        super(document);
    }

    /**
     * Created lazily on the first call, which comes from the base constructor through
     * createDescription, with the document's current page at that time.
     */
    public StyledElementDescription getMenu()
    {
        if (description == null)
        {
            description = new StyledElementDescription();
            ((StyledElementDescription) description).setPage(document.getCurrentPage());
        }

        return (StyledElementDescription) description;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {

        super.startElement(uri, localName, qName, attributes);

        // Every menubayard tag, not only the first, sets the style. A missing type gives code 0.
        if (localName.contentEquals("menubayard"))
        {
            ((StyledElementDescription) description).setStyle(ElementStyle.fromCode(Constants.parseInt(attributes.getValue("type"),
                    0)));
        }
    }

    @Override
    public boolean isDelegating()
    {
        return false;
    }

    @Override
    public LayoutElementDescription createDescription()
    {
        return getMenu();
    }
}
