/*
 * Supplies a ShapeLayoutElement for a layout element, created on first request and bound to the
 * document's current page, and adds no element handling of its own.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.ShapeLayoutElement;

public class LEActionFrameParser extends LayoutElementParser
{

	@Override
	public LayoutElementDescription createDescription()
	{
	    return getFrame();
	}
	
	public LEActionFrameParser(AVEDocument doc)
	{
		super(doc);
	}
	
	/**
	 * Later calls return the same element, so its page is the one current at the first call.
	 */
	public ShapeLayoutElement getFrame()
	{
		if (this.description == null)
		{
			this.description = new ShapeLayoutElement();
			((ShapeLayoutElement)this.description).setPage(this.document.getCurrentPage());
		}
		
		return ((ShapeLayoutElement)this.description);
	}
	
	@Override
	public boolean isDelegating()
	{
	    return false;
	}
}
