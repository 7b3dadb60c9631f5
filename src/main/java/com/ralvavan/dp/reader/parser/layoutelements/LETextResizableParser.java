/*
 * Reuses the web view parsing for textResizable elements. It sets webViewTag to that name and
 * produces a DefaultElementDescription.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.BoxLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.DefaultElementDescription;

public class LETextResizableParser extends LEWebViewParser
{
	@Override
	public LayoutElementDescription createDescription()
	{
		return getWebView();
	}
	
	/**
	 * Constructor.
	 */
	public LETextResizableParser(AVEDocument document)
	{
		super(document);
		
		webViewTag = "textResizable";
	}	
	
	@Override
	public BoxLayoutElement getWebView()
	{
		// Created on the first call and named after the document, so every call returns the same
		// instance.
		if(description == null)
		{
			description = new DefaultElementDescription();
			
			((BoxLayoutElement)description).setName(document.getName());
		}
		
		return (BoxLayoutElement)description;
	}

}
