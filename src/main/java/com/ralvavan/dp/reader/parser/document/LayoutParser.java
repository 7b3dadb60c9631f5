/*
 * Each recognised child element maps its attributes onto one GalleryConfig setter. Colors are
 * normalised and parsed into int colors, numbers are read with Constants.parseInt, and file names
 * are prefixed with the folder. Group children go to a GroupParser made for each group, and the
 * config collects each group when its element closes. A depth counter lets the owning
 * AVEDocumentParser ask isDone when the layout element itself has closed.
 */
package com.ralvavan.dp.reader.parser.document;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.gallery.GalleryConfig;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles the children of one layout element and fills a single GalleryConfig. Image and CSS
 * attributes are turned into paths under the folder given to the constructor. The owning parser
 * forwards events here, the opening layout element included.
 */
public class LayoutParser extends DefaultHandler {
	/**
	 * Created in the constructor and filled in place; getLayout returns this same object whether
	 * or not parsing is done.
	 */
	private GalleryConfig layout;
	private AVEDocumentParser parser;
	private int depth = 0;
	private String folder;
	private boolean done = false;
	/**
	 * GroupParser for the group element currently open; it is null between groups.
	 */
	private GroupParser group;

	public LayoutParser(String folder) {
		this.layout = new GalleryConfig();
		this.folder = folder;
		// The template is the folder, which GroupParser later reads to resolve group image paths.
		layout.setTemplate(this.folder);
	}

	public GalleryConfig getLayout() {
		return this.layout;
	}

	public void setParser(AVEDocumentParser parser) {
		this.parser = parser;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// The first element opened at depth 0 (the layout element) clears done. done becomes true
		// when an element closes back to depth 0, which is when layout closes.
		if (depth == 0)
			done = false;
		depth++;
		if (localName.contentEquals("background")) {
			// The color is optional, but the image path is always set, ending in null when the
			// attribute is absent. Color.parseColor throws IllegalArgumentException on a color
			// string it cannot read.
			String color = attributes.getValue("color");
			if (color != null) {
				layout.setColumns(Color.parseColor(Constants.normalizeColor(color)));
			}
			layout.setBackground(folder + File.separator + attributes.getValue("image"));
		} else if (localName.contentEquals("slider")) {
			// The width is parsed as an integer. Each image name becomes a folder path: imageLeft
			// l.png under /data/book/theme gives /data/book/theme/l.png.
			layout.setColor(Constants.parseInt(attributes.getValue("width")));
			layout.setTextColor(folder + File.separator + attributes.getValue("imageLeft"));
			layout.setSeparator(folder + File.separator + attributes.getValue("imageRight"));
			layout.setHeader(folder + File.separator + attributes.getValue("imageCursor"));
		} else if (localName.contentEquals("sortButton")) {
			String color = attributes.getValue("textColor");
			if (color != null) {
				layout.setSpacing(Color.parseColor(Constants.normalizeColor(color)));
			}
			layout.setFooter(folder + File.separator + attributes.getValue("image"));
		} else if (localName.contentEquals("fullscreenBackground")) {
			String color = attributes.getValue("color");
			if (color != null) {
				layout.setMargin(Color.parseColor(Constants.normalizeColor(color)));
			}
		} else if (localName.contentEquals("fullscreenButton")) {
			layout.setShape(folder + File.separator + attributes.getValue("image"));
		} else if (localName.contentEquals("detailButton")) {
			layout.setBorder(folder + File.separator + attributes.getValue("image"));
		} else if (localName.contentEquals("galleryButton")) {
			layout.setFont(folder + File.separator + attributes.getValue("image"));
		} else if (localName.contentEquals("quitButton")) {
			layout.setAlignment(folder + File.separator + attributes.getValue("image"));
		} else if (localName.contentEquals("fullscreenCaption")) {
			String color = attributes.getValue("color");
			if (color != null) {
				layout.setCount(Color.parseColor(Constants.normalizeColor(color)));
			}
			layout.setCaption(folder + File.separator + attributes.getValue("css"));
		} else if (localName.contentEquals("groups")) {
			layout.setWidth(Constants.parseInt(attributes.getValue("height")));
		} else if (localName.contentEquals("group")) {
			// A fresh GroupParser is made for each group element and given this config so it can
			// read the template folder; only the opening element is forwarded to it.
			this.group = new GroupParser(this.layout);
			group.startElement(uri, localName, qName, attributes);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Depth drops before the check, so closing the layout element itself (depth 1 to 0) sets
		// done.
		depth--;
		if (depth == 0)
			done = true;
		super.endElement(uri, localName, qName);
		// The group's result is collected on close, reading this.group as created by the matching
		// group start.
		if (localName.contentEquals("group")) {
			this.layout.addGroup(this.group.getGroup());
			this.group = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
	}

	public boolean isDone() {
		return this.done;
	}
}
