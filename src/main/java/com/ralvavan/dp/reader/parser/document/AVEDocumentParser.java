/*
 * Reads one XML file with a namespace-aware SAX parser and builds a GallerySection from it. The
 * section is created fresh in startDocument and returned once parsing ends. Events are routed by
 * three flags: while a layout, sort or image element is open, its events go to a LayoutParser,
 * SortParser or LEImageParser made when that element starts. When the element closes, the finished
 * result is stored on the section as its config, a group or an image. Only image parsing receives
 * character data.
 */
package com.ralvavan.dp.reader.parser.document;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.gallery.GallerySection;
import com.ralvavan.dp.reader.parser.ParentHandler;
import com.ralvavan.dp.reader.parser.layoutelements.LEImageParser;
import com.ralvavan.framework.utils.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AVEDocumentParser extends DefaultHandler implements ParentHandler {
	/**
	 * Path of the XML file to read, also passed to the GallerySection constructor as its
	 * identifier.
	 */
	private String filePath;
	/**
	 * Prefix joined with a layout element's folder attribute to form the template folder handed to
	 * LayoutParser.
	 */
	protected String basePath;
	private AVEDocument aveDocument;
	private Page page;

	protected GallerySection document;
	private LayoutParser layoutParser;
	private SortParser sortParser;
	private LEImageParser imageParser;
	/**
	 * Each in* flag is set when its element starts and cleared once its sub-parser reports that
	 * the element has closed.
	 */
	private boolean inImage = false;
	private boolean inLayout = false;
	private boolean inSort = false;

	@Override
	public ParentHandler getParent() {
		return null;
	}

	public AVEDocumentParser(AVEDocument aveDoc, String basePath, String filepath) {
		this.aveDocument = aveDoc;
		this.page = new Page();
		this.page.setSize(new Constants.Size(768.0, 1024.0));
		this.basePath = basePath;
		this.filePath = filepath;
	}

	/**
	 * Returns null when the file cannot be opened; parse errors are logged inside parseStream,
	 * which still returns whatever section was built.
	 */
	public GallerySection openDocument() {
		GallerySection document = null;
		try {
			document = parseStream(new FileInputStream(filePath));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("AVEDocumentParser", "FileNotFoundException : " + filePath);
		}

		return document;
	}

	/**
	 * Any exception from creating or running the parser is logged and swallowed, and the stream is
	 * closed in every case. The result is the field set by startDocument, so it is null if parsing
	 * failed before the document started and partly filled if it failed midway.
	 */
	private GallerySection parseStream(InputStream pageStream) {
		SAXParserFactory saxf = SAXParserFactory.newInstance();
		saxf.setNamespaceAware(true);

		SAXParser parser;
		try {
			parser = saxf.newSAXParser();
			parser.parse(pageStream, this);
		} catch (Exception e) {
			Log.e("AVEDocumentParser", "Parse error : " + e.toString());
			e.printStackTrace();
		} finally {
			FileUtils2.close(pageStream);
		}

		return this.document;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new section is made on every parse, so running the handler again replaces the previous
		// result instead of extending it.
		this.document = new GallerySection(this.filePath);

	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Image events go to the image sub-parser in addition to the layout or sort routing below,
		// not instead of it.
		if (inImage)
			imageParser.startElement(uri, localName, qName, attributes);

		// While a layout or sort section is open, its sub-parser receives every element
		if (inLayout) {
			layoutParser.startElement(uri, localName, qName, attributes);
		} else if (inSort) {
			sortParser.startElement(uri, localName, qName, attributes);
		} else if (localName.contentEquals("layout")) {
			if (!inLayout) {
				inLayout = true;
				// The layout start is forwarded too, so LayoutParser's depth returns to 0 when
				// layout closes, even with no children. With basePath "/data/book" and folder
				// "theme", the folder becomes "/data/book/theme".
				layoutParser = new LayoutParser(this.basePath + File.separator + attributes.getValue("folder"));
				layoutParser.setParser(this);
				layoutParser.startElement(uri, localName, qName, attributes);
			}
		} else if (localName.contentEquals("sort")) {
			if (!inSort) {
				inSort = true;
				sortParser = new SortParser();
				// As for layout, the sort start is forwarded so that SortParser's depth returns to
				// 0 when sort closes.
				sortParser.startElement(uri, localName, qName, attributes);
			}
		} else if (localName.contentEquals("image") && !inImage) {
			// The image start is forwarded to the new LEImageParser as well, so that parser sees
			// its own opening element.
			inImage = true;
			imageParser = new LEImageParser(aveDocument);
			imageParser.setParent(this);
			imageParser.startElement(uri, localName, qName, attributes);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (inImage)
			imageParser.endElement(uri, localName, qName);

		// Sub-parsers get the closing event before the checks below, so their done or finished
		// state already counts this element.
		if (inLayout)
			layoutParser.endElement(uri, localName, qName);
		if (inSort)
			sortParser.endElement(uri, localName, qName);

		if (localName.contentEquals("layout")) {
			// Only the layout close that brings LayoutParser back to depth 0 ends the section; a
			// nested element also named layout leaves it running.
			if (layoutParser != null && layoutParser.isDone()) {
				this.document.setConfig(layoutParser.getLayout());
				layoutParser = null;
				inLayout = false;
			}
		}

		if (localName.contentEquals("sort")) {
			// sortParser stays set, but with inSort false it gets no further events until the next
			// sort start replaces it.
			if (sortParser != null && sortParser.isDone()) {
				inSort = false;
				this.document.addGroup(sortParser.getSort());
			}
		}

		if (localName.contentEquals("image")) {
			// The image ends only when LEImageParser reports that it has finished; its description
			// is then added and the image state reset.
			if (imageParser != null && imageParser.isFinished()) {
				this.document.addImage(imageParser.getImageDescription());
				imageParser = null;
				inImage = false;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// Character data is passed only to the image sub-parser; layout and sort parsing uses
		// attributes alone.
		if (inImage)
			imageParser.characters(ch, start, length);
	}

}
