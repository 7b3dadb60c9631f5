/*
 * Placeholder parser for unsupported layout elements: it yields a bare LayoutElementDescription on
 * the current page, reports itself as delegating, and passes start events only to the superclass.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fake parser not doing anything, use in case of parsing which not support yet.
 */
public class UnknowLEParser extends LayoutElementParser<LayoutElementDescription> {

    public UnknowLEParser(AVEDocument document) {
        super(document);
    }

    @Override
    public LayoutElementDescription createDescription() {
        // Created lazily on the first call and reused on every later call.
        if (description == null){
            description = new LayoutElementDescription();
            description.setPage(document.getCurrentPage());
        }
        return description;
    }

    @Override
    public boolean isDelegating() {
        // Returns true, where the toggle, trigger, video and web view parsers return false.
        return true;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
    }
}
