/*
 * Turns a quiz element into a StyledTextLayoutElement, storing quiz options as style values keyed
 * by name. The elementQuizz start sets the font family from its id and the color from
 * backgroundColor. elementType sets the style and applies per-type defaults. choice, textChoice
 * and objectReference add answer entries through putStyleValueWithFlag. Question text is collected
 * between the question tags and stored with setLanguage. Checkbox attributes are held in fields
 * from the checkbox start until its end, so the objectReference inside it can use them.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.StyledTextLayoutElement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEElementQuizzParser extends LayoutElementParser {

	protected boolean inQuestion = false;
	protected boolean inChoices = false;
	protected String text = "";

	/**
	 * Collects question text across characters calls; replaced by a new builder after each
	 * question closes.
	 */
	protected StringBuilder questionText;
	/**
	 * True between the start and end of multichoice or of any element whose local name contains
	 * "choices"; a choice element is recorded only while it is set.
	 */
	protected boolean inMultichoice;
	/**
	 * Attributes of the open checkbox, read by the objectReference inside it and cleared when the
	 * checkbox closes; an objectReference outside a checkbox gets a null value and score and a
	 * false flag.
	 */
	private String checkboxValue;
	private String checkboxScore;
	private boolean checkboxAnswer;

	@Override
	public LayoutElementDescription createDescription() {
		return getDescription();
	}

	public LEElementQuizzParser(AVEDocument document) {
		super(document);
		questionText = new StringBuilder();
	}

	public StyledTextLayoutElement getDescription() {
		if ((description == null)) {
			description = new StyledTextLayoutElement();
			((StyledTextLayoutElement) description).setPage(document.getPage());
		}
		return ((StyledTextLayoutElement) description);
	}

	@Override
	public boolean isDelegating() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		super.startElement(uri, localName, qName, attributes);

		String value;

		if (localName.contentEquals("elementQuizz")) {
			((StyledTextLayoutElement) description).setFontFamily(attributes.getValue("id"));
			value = attributes.getValue("backgroundColor");
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
			// there is no null check or fallback colour before this call.
			value = Constants.normalizeColor(value);
			((StyledTextLayoutElement) description).setColor(Color.parseColor(value));
		} else if (localName.contentEquals("elementType")) {
			((StyledTextLayoutElement) description).setStyle(attributes.getValue("typeId"));
			// getTypeId is read back after setStyle, so the defaults depend on what setStyle
			// stored from typeId.
			applyTypeDefaults(((StyledTextLayoutElement) description).getTypeId(), attributes);
		} else if (localName.contentEquals("question")) {
			// Text is appended to questionText only while this flag is set.
			inQuestion = true;
		} else if (localName.contentEquals("multichoice") || localName.contains("choices")) {
			// While set, each choice records its value as both key and value, with its isAnswer
			// flag, and writes its score under the shared "score" key.
			inMultichoice = true;
		} else if (localName.contentEquals("choice") && inMultichoice) {
			((StyledTextLayoutElement) description).putStyleValueWithFlag(attributes.getValue("value"),
					attributes.getValue("value"), Constants.parseBoolean(attributes.getValue("isAnswer")));
			((StyledTextLayoutElement) description).putStyleValue("score", attributes.getValue("score"));
		} else if (localName.contentEquals("checkbox")) {
			// Held until the objectReference inside this checkbox records them as one answer
			// entry.
			checkboxValue = attributes.getValue("value");
			checkboxScore = attributes.getValue("score");
			checkboxAnswer = Constants.parseBoolean(attributes.getValue("isAnswer"));
		} else if (localName.contentEquals("textChoice")) {
			((StyledTextLayoutElement) description).putStyleValueWithFlag(attributes.getValue("answer"),
					attributes.getValue("answer"), true);
			((StyledTextLayoutElement) description).putStyleValue("defaultText", attributes.getValue("defaultText"));
			((StyledTextLayoutElement) description).putStyleValue("score", attributes.getValue("score"));
			((StyledTextLayoutElement) description).putStyleValue("caseSensitive", attributes.getValue("caseSensitive"));
			((StyledTextLayoutElement) description).putStyleValue("checkAccents", attributes.getValue("checkAccents"));
		} else if (localName.contentEquals("checkImage")) {
			((StyledTextLayoutElement) description).putStyleValue("checkImage", Integer.toString(1));
		} else if (localName.contentEquals("uncheckImage")) {
			((StyledTextLayoutElement) description).putStyleValue("uncheckImage", Integer.toString(0));
		} else if (localName.contentEquals("fileSource")) {
			((StyledTextLayoutElement) description).putStyleValue("path", document.getDocumentPath() + "/"
					+ attributes.getValue("path"));
		} else if (localName.contentEquals("objectReference")) {
			((StyledTextLayoutElement) description).putStyleValueWithFlag(attributes.getValue("id"), checkboxValue,
					checkboxAnswer);
			((StyledTextLayoutElement) description).putStyleValue("score", checkboxScore);
			((StyledTextLayoutElement) description).addExtraText(attributes.getValue("id"));
		} else if (localName.contentEquals("textStyle")) {
			// Looked up by id among the document's text styles; an unknown id leaves the image
			// unchanged.
			TextStyle textStyle = document.getTextStyles().get(attributes.getValue("id"));
			if (textStyle != null) {
				((StyledTextLayoutElement) description).setImage(textStyle);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// SAX may deliver one text node in several chunks, and each is appended.
		if (inQuestion) {
			questionText.append(ch, start, length);
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.contentEquals("checkbox")) {
			// Cleared so an objectReference after this checkbox does not reuse its value, score or
			// answer flag.
			checkboxValue = null;
			checkboxScore = null;
			checkboxAnswer = false;
		} else if (localName.contentEquals("multichoice") || localName.contains("choices")) {
			inMultichoice = false;
		} else if (localName.contentEquals("question")) {
			((StyledTextLayoutElement) description).setLanguage(questionText.toString());
			// A fresh builder, so the next question does not start with this one's text.
			questionText = new StringBuilder();
			inQuestion = false;
		}

	}

	/**
	 * Compares the type name case-insensitively against three names: multichoice and freeText both
	 * store defaultText, checkboxes stores oneAnswerOnly, and any other type stores nothing.
	 */
	private void applyTypeDefaults(String typeName, Attributes attributes) {

		if (typeName.equalsIgnoreCase("multichoice")) {
			((StyledTextLayoutElement) description).putStyleValue("defaultText", attributes.getValue("defaultText"));
		} else if (typeName.equalsIgnoreCase("checkboxes")) {
			((StyledTextLayoutElement) description).putStyleValue("oneAnswerOnly",
					attributes.getValue("oneAnswerOnly"));
		} else if (typeName.equalsIgnoreCase("freeText")) {
			((StyledTextLayoutElement) description).putStyleValue("defaultText", attributes.getValue("defaultText"));
		}
	}

}
