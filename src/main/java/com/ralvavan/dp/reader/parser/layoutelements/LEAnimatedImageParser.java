/*
 * Fills a SequenceLayoutElement from an animatedImage element and its children. scroll and
 * autoAnimation set playback options, and autoAnimation always turns autoplay on. fileSource
 * elements become either the single source or, inside fileSources, a list of frames. The element
 * is created on the document's current page, and startElement writes into it as each recognised
 * element opens.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.SequenceLayoutElement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEAnimatedImageParser extends LayoutElementParser
{
    /**
     * Set when fileSources opens and not cleared in this class, so every fileSource after that
     * point is added as a frame.
     */
    private boolean inFileSources = false;

    @Override
    public LayoutElementDescription createDescription()
    {
        return getAnimatedImage();
    }

    public LEAnimatedImageParser(AVEDocument doc)
    {
        super(doc);
    }

    /**
     * Created on first call on the current page; later calls return the same instance.
     */
    public SequenceLayoutElement getAnimatedImage()
    {
        if (this.description == null)
        {
            this.description = new SequenceLayoutElement();
            ((SequenceLayoutElement) this.description).setPage(this.document.getCurrentPage());
        }

        return ((SequenceLayoutElement) this.description);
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

        // animDuration is divided by 1000 and truncated to long: 2500 gives 2 and 999 gives 0.
        // Loop is also set by scroll and autoAnimation, so whichever of these is read last decides
        // it.
        if (localName.contentEquals("animatedImage"))
        {
            ((SequenceLayoutElement) this.description).setLoop(Constants.parseBoolean(attributes.getValue("loop"), false));
            ((SequenceLayoutElement) this.description).setAutoPlay(Constants.parseBoolean(attributes.getValue("autoPlay"), false));
            ((SequenceLayoutElement) this.description)
                    .setDuration((long) (Constants.parseFloat(attributes.getValue("animDuration")) / 1000f));
        }
        else if (localName.contentEquals("scroll"))
        {
            ((SequenceLayoutElement) this.description).setLoop(Constants.parseBoolean(attributes.getValue("loop"), false));
            ((SequenceLayoutElement) this.description).setFrameIndex(Constants.parseInt(attributes.getValue("direction")));
            ((SequenceLayoutElement) this.description).setScrollFrameSize(Constants.parseFloat(attributes.getValue("scrollFrameSize")));
            ((SequenceLayoutElement) this.description).setRepeatCount(Constants.parseInt(attributes.getValue("indicatorStyle")));
        }
        else if (localName.contentEquals("fileSources"))
        {
            this.inFileSources = true;
        }
        else if (localName.contentEquals("fileSource"))
        {
            // The setter depends only on whether a fileSources element has opened earlier in this
            // parser.
            if (this.inFileSources)
            {
                ((SequenceLayoutElement) this.description).addFrame(createFileSource(attributes));
            }
            else
            {
                ((SequenceLayoutElement) this.description).setFileSource(createFileSource(attributes));
            }
        }
        else if (localName.contentEquals("autoAnimation"))
        {
            ((SequenceLayoutElement) this.description).setLoop(Constants.parseBoolean(attributes.getValue("loop"), false));
            ((SequenceLayoutElement) this.description).setFrameDuration(Constants.parseFloat(attributes.getValue("frameRate")));
            ((SequenceLayoutElement) this.description).setAutoPlay(true);
        }
    }
}
