/*
 * Builds a drag-and-drop description from a SAX stream of question, drag item, cursor and action
 * zone elements. Each dragItem starts a DragItem that its actionZone elements fill in, and the end
 * of each actionZone stores it keyed by zone id and drag item id before a fresh one is started.
 * Titles referenced by objectReference are gathered per id, and score extremes are summed per drag
 * item. While an actions element is open, every start, end and text event goes to a nested
 * ActionsParser, whose actions are attached to the current zone when it closes.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.DragAndDropDescription;
import com.ralvavan.dp.reader.model.layoutelements.DragAndDropDescription.DragBehavior;
import com.ralvavan.dp.reader.model.layoutelements.DragAndDropDescription.DragItem;
import com.ralvavan.dp.reader.parser.ActionsParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEMultipleDragDropParser extends LayoutElementParser {

	/**
	 * Non-null only between the start and end of an "actions" element; while set, each start event
	 * goes to it instead of to the checks below.
	 */
	private ActionsParser<?> actionsParser = null;

	/**
	 * The DragItem that the next actionZone fills in; after each actionZone ends, it is replaced
	 * by a new one carrying the same item name.
	 */
	private DragItem currentZone = null;

	private String currentDragItemId = null;
	private String currentActionZoneId = null;

	private List<String> objectIds = new ArrayList<String>();

	private boolean inCursor = false;
	private boolean inQuestion = false;

	private StringBuilder questionText = new StringBuilder();

	/**
	 * Totals of each drag item's lowest wrong score and highest correct score, updated only when
	 * the next drag item starts or when dragItems ends.
	 */
	private float minScoreSum = 0;
	private float maxScoreSum = 0;

	private float currentMinScore = 0;
	private float currentMaxScore = 0;

	/**
	 * Titles are keyed by id in first-seen order; a repeated id gets ", " and the new title
	 * appended, so id "a" seen under "Cat" then "Dog" maps to "Cat, Dog".
	 */
	private Map<String, String> objectTitles = new LinkedHashMap<String, String>();
	private Map<String, String> dragItemTitles = new LinkedHashMap<String, String>();

	private String dragItemTitle, actionZoneTitle;

	public LEMultipleDragDropParser(AVEDocument document) {
		super(document);
	}

	@Override
	public LayoutElementDescription createDescription() {
		return getMultipleDragDropDescription();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (actionsParser != null) {
			actionsParser.startElement(uri, localName, qName, attributes);
		} else {
			if (localName.contentEquals("question")) {
				inQuestion = true;
			} else if (localName.contentEquals("cursor")) {
				inCursor = true;
			} else if (localName.contentEquals("objectReference")) {
				if (inCursor) {
					// Inside a cursor the reference names the drag item, titled from the enclosing
					// dragItem start, so that start must come first.
					currentDragItemId = attributes.getValue("id");

					String actualName = dragItemTitles.get(currentDragItemId);

					if (!TextUtils.isEmpty(actualName))
						dragItemTitles.put(currentDragItemId, actualName + ", " + dragItemTitle);
					else
						dragItemTitles.put(currentDragItemId, dragItemTitle);
				} else {
					// Outside a cursor the reference names the action zone and takes the title
					// from the last actionZone start.
					currentActionZoneId = attributes.getValue("id");
					objectIds.add(currentActionZoneId);

					String actualName = objectTitles.get(currentActionZoneId);

					if (!TextUtils.isEmpty(actualName))
						objectTitles.put(currentActionZoneId, actualName + ", " + actionZoneTitle);
					else
						objectTitles.put(currentActionZoneId, actionZoneTitle);
				}
			} else if (localName.contentEquals("dragItem")) {
				dragItemTitle = attributes.getValue("title");

				currentZone = ((DragAndDropDescription) description).new DragItem();
				currentZone.setItemName(dragItemTitle);

				// Adds the previous drag item's extremes before resetting them; for the first drag
				// item both are still 0, and the last item's values are added when dragItems ends.
				minScoreSum += currentMinScore;
				maxScoreSum += currentMaxScore;

				currentMaxScore = 0;
				currentMinScore = 0;
			} else if (localName.contentEquals("actionZone")) {

				float score = Constants.parseFloat(attributes.getValue("score"));
				boolean correct = Constants.parseBoolean(attributes.getValue("isCorrect"));

				actionZoneTitle = attributes.getValue("title");

				// currentZone is only created by a dragItem start, so an actionZone must sit
				// inside a dragItem.
				currentZone.setItemId(currentDragItemId);
				currentZone.setType(DragBehavior.fromValue(Constants.parseInt(attributes.getValue("mode"))));
				currentZone.setScore(score);
				currentZone.setCorrect(correct);
				currentZone.setZoneName(actionZoneTitle);

				// Both extremes start at 0, so only positive correct scores raise the maximum and
				// only negative wrong scores lower the minimum: correct zones of 3 and 5 and wrong
				// zones of -1 and -2 give 5 and -2.
				if (correct) {
					currentMaxScore = Math.max(currentMaxScore, score);
				} else {
					currentMinScore = Math.min(score, currentMinScore);
				}

				String highlightString = attributes.getValue("highlight");
				if (!TextUtils.isEmpty(highlightString)) {
					boolean highlight = Constants.parseBoolean(highlightString);

					currentZone.setHighlighted(highlight);

					if (highlight) {
						// Color.parseColor throws IllegalArgumentException for an unparsable
						// string, so a highlighted zone needs a valid highlightColor.
						int highlightColor = Color.parseColor(attributes.getValue("highlightColor"));
						currentZone.setHighlightColor(highlightColor);
					}
				}
			} else if (localName.contentEquals("actions")) {
				if (actionsParser == null) {
					actionsParser = new ActionsParser<>(document, this);
					// The new sub-parser also receives its own opening element.
					actionsParser.startElement(uri, localName, qName, attributes);
				}
			}
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Closing "actions" gives the collected actions to the current zone and drops the
		// sub-parser, so later events reach this parser's own checks again.
		if (actionsParser != null && localName.contentEquals("actions")) {
			actionsParser.endElement(uri, localName, qName);

			if (currentZone != null) {
				currentZone.setActions(actionsParser.getActions());
			}

			actionsParser = null;
		} else {
			if (actionsParser != null) {
				actionsParser.endElement(uri, localName, qName);
			} else {
				if (localName.contentEquals("actionZone")) {
					if (currentZone != null) {
						// The zone id comes from the objectReference read inside this actionZone.
						currentZone.setZoneId(currentActionZoneId);

						((DragAndDropDescription) description).putItem(currentActionZoneId, currentDragItemId, currentZone);

						// A new DragItem is needed because the stored one is now held by the
						// description; it keeps the drag item title for the next zone.
						currentZone = ((DragAndDropDescription) description).new DragItem();
						currentZone.setItemName(dragItemTitle);
					}

					currentActionZoneId = null;

				} else if (currentDragItemId != null && localName.contentEquals("cursor")) {

					inCursor = false;

				} else if (currentDragItemId != null && localName.contentEquals("dragItem")) {

					currentDragItemId = null;
					// The zone id list restarts for each drag item.
					objectIds = new ArrayList<String>();

				} else if (localName.contentEquals("question")) {

					((DragAndDropDescription) description).setQuestion(questionText.toString());

					// Reset so the next question starts from empty text.
					questionText = new StringBuilder();

					inQuestion = false;

				} else if (localName.contentEquals("dragItems")) {

					// Adds the last drag item's extremes; the minimum total is stored through
					// setHeight and the maximum through setWidth, and code reading the description
					// must use this pairing.
					minScoreSum += currentMinScore;
					maxScoreSum += currentMaxScore;

					((DragAndDropDescription) description).setHeight(minScoreSum);
					((DragAndDropDescription) description).setWidth(maxScoreSum);
					((DragAndDropDescription) description).setZoneNames(objectTitles);
					((DragAndDropDescription) description).setItemNames(dragItemTitles);

				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		if (actionsParser != null)
			actionsParser.characters(ch, start, length);

		// SAX may split one element's text over several calls, so the chunks are appended.
		if (inQuestion) {
			questionText.append(ch, start, length);
		}
	}

	@Override
	public boolean isDelegating() {
		return false;
	}

	public DragAndDropDescription getMultipleDragDropDescription() {
		// Created once, on first request, and stamped with the document's current page.
		if (description == null) {
			description = new DragAndDropDescription();
			((DragAndDropDescription) description).setPage(document.getCurrentPage());
		}
		return (DragAndDropDescription) description;
	}

}
