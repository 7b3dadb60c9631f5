/*
 * Parses a spot-the-differences element into a TextElementDescription, with the base class
 * handling every start and end tag whose name does not begin with layout. Each subLayout that
 * closes yields a PageListDescription, which gets a numbered identifier and is kept. When layout
 * opens, the page lists on the current page are framed as halves of the page. When spotDifferences
 * closes, action-linked elements are cloned across the sublayouts and the parser reports itself
 * finished.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.ActionLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.PageListDescription;
import com.ralvavan.dp.reader.model.layoutelements.TextElementDescription;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LESpotDifferencesParser extends LEWithHiddenThingsParser {
	/**
	 * This holds the same object as description once getSpotDifferences has run, typed so setText
	 * and getTargetActions can be called directly.
	 */
	private TextElementDescription spotDescription;

	private boolean spotDifferencesEnded = false;
	/**
	 * Counts the closed subLayouts so their identifiers are numbered from 1.
	 */
	private int subLayoutCount = 0;

	/**
	 * Only an objectReference inside diffCount sets the text.
	 */
	private boolean inDiffCount = false;

	private List<PageListDescription> subLayouts = new ArrayList<PageListDescription>();

	@Override
	public LayoutElementDescription createDescription() {
		return getSpotDifferences();
	}

	@Override
	public PageListDescription getSubLayout() {
		return getSpotDifferences();
	}

	/**
	 * Constructor.
	 */
	public LESpotDifferencesParser(AVEDocument document) {
		super(document);
	}

	public ActionLayoutElement getSpotDifferences() {
		// Created on the first call and named after the document; later calls return the same
		// object.
		if (description == null) {
			spotDescription = new TextElementDescription();

			spotDescription.setName(document.getName());

			description = spotDescription;
		}

		return (TextElementDescription) description;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Tags starting with layout skip the base class and are handled only below.
		if (!localName.startsWith("layout"))
			super.startElement(uri, localName, qName, attributes);

		if (localName.contentEquals("layout")) {
			boolean splitOrientation = Constants.parseBoolean(attributes.getValue("splitOrientation"));
			Constants.parseInt(attributes.getValue("margin"));

			// Split the page between the sublayouts, side by side or one above the other
			if (splitOrientation) {
				// The offset is startFraction minus 0.5. The first page list gets x 0 and width
				// 0.5. startFraction then doubles to 1.0, so the second gets x 0.5 and fills the
				// right half.
				double startFraction = 0.5;
				for (LayoutElementDescription subDescription : currentPage.getLayoutElements()) {
					if (subDescription instanceof PageListDescription) {
						subDescription.setFrame(new Constants.Rect(startFraction - 0.5, 0, 0.5, 1), currentPage.getSize());

						startFraction *= 2.0;
					}
				}
			} else {
				// Same split stacked: y 0, then y 0.5, each at full width and half the height.
				double startFraction = 0.5;
				for (LayoutElementDescription subDescription : currentPage.getLayoutElements()) {
					if (subDescription instanceof PageListDescription) {
						subDescription.setFrame(new Constants.Rect(0, startFraction - 0.5, 1, 0.5), currentPage.getSize());

						startFraction *= 2.0;
					}
				}
			}
		} else if (localName.contentEquals("diffCount"))
			inDiffCount = true;
		else if (localName.equals("objectReference") && inDiffCount)
			spotDescription.setText(attributes.getValue("id"));
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// This runs before the base class handles the end tag. If the spot description's
		// identifier is s, the second sublayout becomes s-LAYOUT2.
		if (localName.contentEquals("subLayout") && childParser != null && childParser.createDescription() instanceof PageListDescription) {
			++subLayoutCount;
			PageListDescription sublayoutDescription = (PageListDescription) childParser.createDescription();

			sublayoutDescription.setIdentifier(spotDescription.getIdentifier() + "-LAYOUT" + subLayoutCount);

			subLayouts.add(sublayoutDescription);
		}

		if (!localName.startsWith("layout"))
			super.endElement(uri, localName, qName);

		if (localName.contentEquals("spotDifferences")) {
			// Copy the spots of each sublayout onto the other sublayouts.
			spotDifferencesEnded = true;
			cloneMatchingSpots();
		} else if (localName.contentEquals("diffCount")) {
			inDiffCount = false;
		}
	}

	/**
	 * The array holds two lists indexed by sublayout order, so this expects at most two
	 * sublayouts, each with at least one page.
	 */
	private void cloneMatchingSpots() {
		// Build one list per sublayout of the elements that are targeted by an action group.
		ArrayList<LayoutElementDescription>[] actions = new ArrayList[] { new ArrayList<LayoutElementDescription>(), new ArrayList<LayoutElementDescription>() };

		int sublayoutIndex = 0;
		for (PageListDescription sublayout : subLayouts) {
			// Spot differences should all be on the first page of the sublayout
			Page page = sublayout.getPages().get(0);

			for (LayoutElementDescription subElement : page.getLayoutElements()) {
				ActionLayoutElement.ActionGroup group = new ActionLayoutElement.ActionGroup();
				group.setId(subElement.getIdentifier());

				// Check if this action is linked to an actionGroup...
				actionSearch: for (List<ActionLayoutElement.ActionGroup> actionGroups : spotDescription.getTargetActions().values()) {
					// An element is collected when an action group in any target-action list has
					// its identifier. The labelled break stops at the first match, so each element
					// is added at most once.
					for (ActionLayoutElement.ActionGroup actGr : actionGroups) {
						if (actGr.getId().equals(subElement.getIdentifier())) {
							actions[sublayoutIndex].add(subElement);
							break actionSearch;
						}
					}
				}
			}

			++sublayoutIndex;
		}

		// Clone every collected element into the first page of each other sublayout.
		for (int i = 0; i < actions.length; ++i) {
			// Each collected element of one sublayout is cloned onto the first page of every other
			// sublayout with -CLONE appended, so spotA becomes spotA-CLONE. Both lists are
			// complete before cloning, so clones are never collected themselves.
			for (LayoutElementDescription adb : actions[i]) {
				for (int j = 0; j < actions.length; ++j) {
					if (j != i) {
						LayoutElementDescription clonedDescription = (LayoutElementDescription) adb.clone();

						clonedDescription.setIdentifier(clonedDescription.getIdentifier() + "-CLONE");

						subLayouts.get(j).getPages().get(0).addLayoutElement(clonedDescription);
					}
				}
			}
		}
	}

	@Override
	public boolean isFinished() {
		return spotDifferencesEnded;
	}
}
