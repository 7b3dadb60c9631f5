/*
 * Reads a colorPicker element into a MediaLayoutElement. Its channel attribute becomes the
 * position (default 0) and continuslyUpdate the autoplay flag (default false). The inColorPicker
 * flag, set on the colorPicker start and cleared on its end, limits fileSource handling to
 * children of that element.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.MediaLayoutElement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEColorPickerParser extends LayoutElementParser
{
    /**
     * True only between the colorPicker start and end; fileSource elements outside that span are
     * ignored.
     */
    private boolean inColorPicker = false;
    
    @Override
    public LayoutElementDescription createDescription()
    {
        return getColorPicker();
    }
    
    public LEColorPickerParser(AVEDocument doc)
    {
        super(doc);
    }
    
    /**
     * Created on first call, on the document's current page. Its file source comes from a
     * fileSource child.
     */
    public MediaLayoutElement getColorPicker()
    {
        if (this.description == null)
        {
            this.description = new MediaLayoutElement();
            ((MediaLayoutElement) this.description).setPage(this.document.getCurrentPage());
        }
        
        return ((MediaLayoutElement) this.description);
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
        
        if (localName.contentEquals("colorPicker"))
        {
            // With Java assertions enabled, a second colorPicker start before the first closes
            // fails here; with them disabled, it simply rewrites the values.
            assert !this.inColorPicker;
            this.inColorPicker = true;
            ((MediaLayoutElement) this.description).setPosition(Constants.parseInt(attributes.getValue("channel"), 0));
            ((MediaLayoutElement) this.description)
                    .setAutoplay(Constants.parseBoolean(attributes.getValue("continuslyUpdate"), false));
        }
        else if (this.inColorPicker && localName.contentEquals("fileSource"))
        {
            ((MediaLayoutElement) this.description).setFileSource(createFileSource(attributes));
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        
        // The first colorPicker close ends the span, even when one was nested.
        if (this.inColorPicker && localName.contentEquals("colorPicker"))
        {
            this.inColorPicker = false;
        }
    }
}
