/*
 * Builds a PDF layout description: the pdf element sets the page index, a fileSource sets the PDF
 * source, and a content element sets the trim rectangle from relative values and the crop
 * rectangle from absolute values. The fileSource and content elements are read only while the
 * inherited actionParser is null. The description is created on first request and stamped with the
 * document's current page.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Class used to parse a {@link LEPDFDescription}.
 */
public class LEPDFParser extends LayoutElementParser {

	/**
	 * Constructor with {@link AVEDocument}
	 */
	public LEPDFParser(AVEDocument document) {
		super(document);
	}

	@Override
	public LayoutElementDescription createDescription()
	{
		return getPDFDescription();
	}
	
	@Override
	public boolean isDelegating() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.contentEquals("pdf")) {
			((LEPDFDescription) description).setPageIndex(Constants.parseInt(attributes.getValue("pageIndex")));
		} else if (localName.contentEquals("fileSource") && actionParser == null) {
			((LEPDFDescription) description).setSource(createFileSource(attributes)); // instantiate new fileSource description
		} else if (localName.contentEquals("content") && actionParser == null) {
			float rX = Constants.parseFloat(attributes.getValue("relativeX"));
			float rY = Constants.parseFloat(attributes.getValue("relativeY"));
			float rW = Constants.parseFloat(attributes.getValue("relativeWidth"));
			float rH = Constants.parseFloat(attributes.getValue("relativeHeight"));
			
			// Each rectangle is set only when its width and height are both positive, so a zero or
			// missing size leaves the earlier value in place.
			if (rW > 0 && rH > 0)
				((LEPDFDescription)description).setTrimRect(new Rect(rX, rY, rW, rH));
			
			float x = Constants.parseFloat(attributes.getValue("x"));
			float y = Constants.parseFloat(attributes.getValue("y"));
			float w = Constants.parseFloat(attributes.getValue("width"));
			float h = Constants.parseFloat(attributes.getValue("height"));
			
			if (w > 0 && h > 0)
				((LEPDFDescription)description).setCropRect(new Rect(x, y, w, h));
		}
	}

	/**
	 * Return the pdf description linked with this parser.
	 * @return the {@link LEPDFDescription} linked with this parser
	 */
	public LEPDFDescription getPDFDescription()
	{
		if (description == null)
		{
			description = new LEPDFDescription();
			((LEPDFDescription) description).setPage(document.getCurrentPage());
		}
		return ((LEPDFDescription) description);
	}

}
