/*
 * Parses a definition element into an ImageElementDescription. The first definition tag, which the
 * base class also reads as the element's own tag, supplies style, image flags, image path and
 * position. Later definition tags collect their text into the subtitle, and word tags into the
 * caption, with characters appended to whichever builder is open.
 */
package com.ralvavan.dp.reader.parser.layoutelements.specific;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.ElementStyle;
import com.ralvavan.dp.reader.model.layoutelements.styled.ImageElementDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LayoutElementParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEDefinitionParser extends LayoutElementParser
{
    private boolean firstDefinition = true;
    private StringBuilder wordBuilder = null;
    private StringBuilder textBuilder = null;

    public LEDefinitionParser(AVEDocument document)
    {
        super(document);
    }

    /**
     * The description is created on the first call, which comes from the base constructor's
     * createDescription, so its page is the document's current page at construction time.
     */
    public ImageElementDescription getDefinition()
    {
        if (description == null)
        {
            description = new ImageElementDescription();
            ((ImageElementDescription) description).setPage(document.getCurrentPage());
        }

        return (ImageElementDescription) description;
    }

    @Override
    public boolean isDelegating()
    {
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {

        // The base call comes first, so the root tag's frame and common attributes are set before
        // the definition-specific reading.
        super.startElement(uri, localName, qName, attributes);

        if (localName.contentEquals("definition"))
        {
            // the first "definition" tag carries the settings, the next ones carry the text
            if (firstDefinition)
            {
                ((ImageElementDescription) description).setStyle(ElementStyle.fromCode(Constants.parseInt(attributes.getValue("type"),
                        0)));
                ((ImageElementDescription) description).setFullWidth(Constants.parseBoolean(attributes.getValue("imageEnable"), false));
                // Without an image path the credit stays null, so the definition shows no icon.
                if (attributes.getValue("imagePath") != null)
                {
                    ((ImageElementDescription) description).setCredit(document.getDocumentPath() + "/" + attributes.getValue("imagePath"));
                }
                ((ImageElementDescription) description).setImagePosition(ImageElementDescription.ImagePosition.fromCode(Constants.parseInt(attributes.getValue("imagePosition"), 0)));
                // Type and imagePosition default to code 0, and imageEnable to false, when absent.
                // Clearing the flag sends every later definition tag to the text branch.
                firstDefinition = false;
            }
            else
            {
                // Each text definition starts an empty builder, discarding text from an earlier
                // one that was not closed.
                textBuilder = new StringBuilder();
            }
        }
        else if (localName.equals("word"))
        {
            wordBuilder = new StringBuilder();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);

        // Only a definition that closes with an open builder sets the subtitle. The builder is
        // then cleared, so no further text is appended to it.
        if (localName.contentEquals("definition") && !firstDefinition && textBuilder != null)
        {
            ((ImageElementDescription) description).setSubtitle(textBuilder.toString());
            textBuilder = null;
        }
        else if (localName.contentEquals("word") && wordBuilder != null)
        {
            ((ImageElementDescription) description).setCaption(wordBuilder.toString());
            wordBuilder = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);

        // If a word is open inside a text definition, its characters go to the definition text,
        // not to the word.
        if (textBuilder != null)
        {
            textBuilder.append(ch, start, length);
        }
        else if (wordBuilder != null)
        {
            wordBuilder.append(ch, start, length);
        }
    }

    @Override
    public LayoutElementDescription createDescription()
    {
        return getDefinition();
    }
}
