package com.ralvavan.xml.comicinfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a comic's info file, an XML document: the title is the "title" attribute of the root
 * element, or else the text of a title element.
 */
public class ComicInfoParser
{
    private ComicInfo comicInfo;

    /**
     * @return true if the bytes were read as XML; getComicInfo then gives what they hold.
     */
    public boolean parse(byte[] bytes)
    {
        final ComicInfo info = new ComicInfo();
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            try
            {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception e)
            {
                // Feature not supported by this parser implementation
            }
            SAXParser parser = factory.newSAXParser();
            parser.parse(new ByteArrayInputStream(bytes), new DefaultHandler()
            {
                private boolean root = true;
                private StringBuilder titleText;

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes)
                {
                    if (root)
                    {
                        root = false;
                        String title = attributes.getValue("title");
                        if (title != null)
                        {
                            info.title = title;
                        }
                    }
                    else if ("title".equalsIgnoreCase(qName) && info.title == null)
                    {
                        titleText = new StringBuilder();
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length)
                {
                    if (titleText != null)
                    {
                        titleText.append(ch, start, length);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName)
                {
                    if (titleText != null && "title".equalsIgnoreCase(qName))
                    {
                        info.title = titleText.toString().trim();
                        titleText = null;
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        comicInfo = info;
        return true;
    }

    /**
     * @return the info read by the last successful parse, or null.
     */
    public ComicInfo getComicInfo()
    {
        return comicInfo;
    }
}
