package com.ralvavan.xml.zave;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of a zave description: builds the item from the root element.
 */
public class ZaveHandler extends DefaultHandler
{
    private ZaveItem item;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        if (item == null)
        {
            item = new ZaveItem();
            item.name = qName;
            for (int i = 0; i < attributes.getLength(); i++)
            {
                item.attributes.put(attributes.getQName(i), attributes.getValue(i));
            }
        }
    }

    /**
     * @return the item read, or null when the document had no element.
     */
    public ZaveItem getItem()
    {
        return item;
    }
}
