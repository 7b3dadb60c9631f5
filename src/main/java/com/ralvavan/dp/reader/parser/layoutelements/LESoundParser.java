/*
 * Builds a FileElementDescription for a sound element from SAX events. The audio element's
 * attributes fill most fields, a fileSource at depth two becomes the source, and tincanAccess
 * fills the activity fields. Text is buffered either as a caption or as an activity description,
 * chosen by inActivityDescription, and written out when an element ends.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.FileElementDescription;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LESoundParser extends LayoutElementParser
{
	/**
	 * Text collects here unless an activityDescription is open. A simpleCaption start empties this
	 * buffer.
	 */
	private StringBuilder captionBuilder = new StringBuilder();
	private StringBuilder descriptionBuilder = new StringBuilder();
	private boolean inActivityDescription = false;
	
	@Override
	public LayoutElementDescription createDescription()
	{
		return getSoundDescription();
	}
	
	/**
	 * Constructor.
	 */
	public LESoundParser(AVEDocument document)
	{
		super(document);
	}
	
	public FileElementDescription getSoundDescription()
	{
		if(description == null)
		{
			// The URL is the document path plus a _cache folder; for example, /docs/book becomes
			// /docs/book/_cache where the separator is /.
			description = new FileElementDescription();
			
			((FileElementDescription)description).setName(document.getName());
			((FileElementDescription)description).setUrl(document.getDocumentPath() + File.separator + "_cache");
		}
		
		return (FileElementDescription)description;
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
        
		if(localName.contentEquals("audio"))
		{
			// The attributes map onto setters as they stand: autoPlay to downloaded, duration to
			// size, caption to file name, autoPlayDelay to last modified, loop to cached, and
			// channel to channel.
			String autoPlay = attributes.getValue("autoPlay");
			// Only the exact value 1 counts as true. An absent attribute leaves the field
			// unchanged.
			if(autoPlay != null)
			{
				((FileElementDescription)description).setDownloaded(autoPlay.equals("1"));
			}
			
			String durationString = attributes.getValue("duration");
			// A missing duration becomes 0. A non-numeric one makes Long.parseLong throw
			// NumberFormatException.
			long duration = durationString != null ? Long.parseLong(durationString) : 0;
			((FileElementDescription)description).setSize(duration);
			
			((FileElementDescription)description).setFileName(attributes.getValue("caption"));
			
			if(attributes.getValue("autoPlayDelay") != null)
			{
				// The delay is multiplied by 1000 and truncated toward zero, so 1.25 becomes 1250.
				float autoPlayDelay = Float.parseFloat(attributes.getValue("autoPlayDelay"));
				((FileElementDescription)description).setLastModified((long)(autoPlayDelay * 1000));		
			}
			
			if(attributes.getValue("loop") != null)
			{
				((FileElementDescription)description).setCached(attributes.getValue("loop").equals("1"));
			}
			
			if(attributes.getValue("channel") != null)
			{
				((FileElementDescription)description).setChannel(Integer.parseInt(attributes.getValue("channel")));
			}
		}
		else if(localName.contentEquals("fileSource") && isAtDepthTwo())
		{
			// Only a fileSource that isAtDepthTwo reports as being at depth two becomes the sound
			// source.
			FileSource fileSource = createFileSource(attributes);
			((FileElementDescription)description).setSource(fileSource);
		}
		else if(localName.contentEquals("simpleCaption"))
		{
			captionBuilder.setLength(0);
		}
		else if(localName.contentEquals("tincanAccess"))
		{
			((FileElementDescription)description).setActivityId(attributes.getValue("activityId"));
			((FileElementDescription)description).setActivityName(attributes.getValue("activityName"));
			((FileElementDescription)description).setActivated(Constants.parseBoolean(attributes.getValue("activated")));
		}
		else if(localName.contentEquals("activityDescription"))
		{
			inActivityDescription = true;
		}
    }
	
    @Override
	public void endElement(String uri, String localName, String name) throws SAXException
    {
        super.endElement(uri, localName, name);

		// The caption text replaces the caption attribute only when it is non-empty, so an empty
		// simpleCaption keeps the attribute value.
		if(localName.equals("simpleCaption") && captionBuilder.length() > 0)
		{
			((FileElementDescription)description).setFileName(captionBuilder.toString());
			captionBuilder.setLength(0);
		}
		else if(inActivityDescription)
		{
			((FileElementDescription)description).setActivityDescription(descriptionBuilder.toString());
			// This branch runs on any end tag while inActivityDescription is set. Once the
			// description is stored, the buffer and the flag are reset.
			descriptionBuilder = new StringBuilder();
			inActivityDescription = false;
		}
    }

    @Override
	public void characters(char[] ch, int start, int length) throws SAXException
    {
    	super.characters(ch, start, length);
    	
    	// Text is buffered only while actionParser is null, so text inside actions is not added to
    	// the caption or the activity description.
    	if(actionParser == null)
    	{
    		
	    	if(inActivityDescription)
	    	{
	    		descriptionBuilder.append(ch, start, length);
	    	}
	    	else
	    	{
	    		captionBuilder.append(ch, start, length);
	    	}    		
    	}
    }
}
