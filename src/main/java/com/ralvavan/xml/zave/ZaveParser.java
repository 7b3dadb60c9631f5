/*
 * Turns an XML document held in a byte array into a ZaveItem. parse runs the bytes through a SAX
 * parser that drives a ZaveHandler, then appends the handler's item to the list returned by
 * getItems. Each call replaces entries with a fresh empty list. Any failure returns false before
 * items is touched, so items grows by one only on a successful call.
 */
package com.ralvavan.xml.zave;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class ZaveParser
{
	public boolean loaded = false;
	public Dictionary<String, ZaveItem> itemsByName = new Hashtable<String, ZaveItem>();
	public Vector<ZaveItem> items = null;
	public Vector<ZaveEntry> entries = null;
	public Boolean hidden = false;
	public Boolean visible = true;

	public ZaveParser()
	{
		items = new Vector<ZaveItem>();
	}

	public Vector<ZaveItem> getItems()
	{
		return items;
	}

	public boolean parse(byte[] zaveBytes)
	{
		if (zaveBytes == null)
			return false;

		ByteArrayInputStream input = null;
		try
		{
			input = new ByteArrayInputStream(zaveBytes);
		}
		catch (Exception e)
		{
			return false;
		}

		if (entries != null)
			entries = null;
		entries = new Vector<ZaveEntry>();
		
		ZaveHandler handler = new ZaveHandler();
		// Use the default (non-validating) parser
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Do not resolve external entities
		try
		{
			// Turning off external general and parameter entities stops the parser from pulling in
			// content referenced outside the byte array; a parser that rejects either feature
			// keeps its defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// Feature not supported by this parser implementation
		}
		
		SAXParser saxParser;
		try
		{
			saxParser = factory.newSAXParser();
			if (input == null)
			{
				return false;
			}
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			return false;
		}
		try
		{
			saxParser.parse(input, handler);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}


		// Reached only when parsing threw nothing; the handler's result is appended and never
		// replaces earlier items.
		ZaveItem item = handler.getItem();

		items.add(item);
		return true;
	}
}
