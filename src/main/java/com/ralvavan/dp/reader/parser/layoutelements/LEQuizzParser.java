/*
 * Reads a quizz element into an activity description: the quizz attributes set the activity
 * settings, objectReference ids inside elementsList, element and frame become target ids, and
 * those inside attemptBoxesList become extras. The three nesting flags are set on start and
 * cleared on end, so a reference counts as a target only inside all three. Each successActions,
 * badTryActions or failActions element runs a nested ActionsParser, and its actions are stored
 * under that element's name.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.ActivityElementDescription;
import com.ralvavan.dp.reader.parser.ActionsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEQuizzParser extends LayoutElementParser {

	/**
	 * Nesting flags; each is raised only while its parent flag is already true.
	 */
	protected boolean inElementsList, inElement, inFrame;
	
	/**
	 * The name of the action list being collected; it is the key passed to putActions.
	 */
	protected String actionsListName = "";
	
	protected ActionsParser<?> actionsParser = null;

	protected boolean inAttemptBoxes = false;

	public LEQuizzParser(AVEDocument document) {
		super(document);
	}

	@Override
	public LayoutElementDescription createDescription() {
		return getQuizzDescription();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (actionsParser != null) {
			actionsParser.startElement(uri, localName, qName, attributes);
		} else {

			// maxAttempt is stored through setLeft, maxScore through setTop, activity_name through
			// setUrl, activity_description through setTitle and the element references through
			// addTargetId. Code reading the description must use this pairing.
			if (localName.contentEquals("quizz")) {

				((ActivityElementDescription) description).setAutoSave(Constants.parseBoolean(attributes.getValue("autoSave"), false));

				((ActivityElementDescription) description).setActivityId(attributes.getValue("activity_id"));
				((ActivityElementDescription) description).setTitle(attributes.getValue("activity_description"));
				((ActivityElementDescription) description).setUrl(attributes.getValue("activity_name"));
				((ActivityElementDescription) description).setLeft(Constants.parseInt(attributes.getValue("maxAttempt")));
				((ActivityElementDescription) description).setTop(Constants.parseInt(attributes.getValue("maxScore")));
				((ActivityElementDescription) description).setPassScore(Constants.parseInt(attributes.getValue("passScore")));
				((ActivityElementDescription) description).setUseTincan(Constants.parseBoolean(attributes.getValue("useTincan"), false));

			} else if (localName.contentEquals("elementsList")) {

				inElementsList = true;

			} else if (localName.contentEquals("element") && inElementsList) {

				inElement = true;

			} else if (localName.contentEquals("frame") && inElement) {

				inFrame = true;

			} else if (localName.contentEquals("objectReference") && inFrame) {

				((ActivityElementDescription) description).addTargetId(attributes.getValue("id"));

			} else if (localName.contentEquals("attemptBoxesList")) {

				inAttemptBoxes = true;

			} else if (inAttemptBoxes && localName.contentEquals("objectReference")) {

				((ActivityElementDescription) description).addExtra(attributes.getValue("id"));

			} else if (localName.contentEquals("successActions") || localName.contentEquals("badTryActions") || localName.contentEquals("failActions")) {
				if (actionsParser == null) {

					// The list name is kept so the end handler can store the actions under the
					// same key.
					actionsListName = localName;

					actionsParser = new ActionsParser<>(document, this);
					// The sub-parser also receives its own opening element.
					actionsParser.startElement(uri, localName, qName, attributes);
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// The nesting flags are checked before the action lists, so an elementsList, element,
		// frame or attemptBoxesList end is never passed to the sub-parser.
		if (localName.contentEquals("elementsList")) {

			inElementsList = false;
			
		} else if (localName.contentEquals("element") && inElementsList) {
			
			inElement = false;
			
		} else if (localName.contentEquals("frame") && inElement) {
			
			inFrame = false;
			
		} else if (localName.contentEquals("attemptBoxesList")) {
			
			inAttemptBoxes = false;
			
		} else if (actionsParser != null && (localName.contentEquals("successActions") || localName.contentEquals("badTryActions") || localName.contentEquals("failActions"))) {
			
			// Closing an action list stores the collected actions under the recorded name and
			// drops the sub-parser, so later events reach the checks above again.
			actionsParser.endElement(uri, localName, qName);
			
			((ActivityElementDescription) description).putActions(actionsListName, actionsParser.getActions());
			
			actionsParser = null;

		} else {
			
			if (actionsParser != null) {
				
				actionsParser.endElement(uri, localName, qName);
				
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		
		if (actionsParser != null) {
			
			actionsParser.characters(ch, start, length);
			
		}
	}

	@Override
	public boolean isDelegating() {
		return false;
	}

	public ActivityElementDescription getQuizzDescription() {
		if (description == null) {
            description = new ActivityElementDescription();
			((ActivityElementDescription) description).setPage(document.getCurrentPage());
		}
		return ((ActivityElementDescription) description);
	}

}
