/*
 * Turns a richText or label element into span markup, div markup and an HTML page template on a
 * ReferenceElementDescription. richTextState moves from empty to richTextAction on richText or
 * label, to richTextActionInSpan on span, and back on span end. Text and br are recorded only in
 * the span state. Text-style CSS is gathered into the template head, with placeholder tokens left
 * in the body rule, div and body. An image inside alternateImage is passed to a nested
 * LEImageParser.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.ReferenceElementDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LETextParser extends LayoutElementParser {

    // Avoid closing un-open tags
    private String richTextState = "";
    /**
     * Only an image inside alternateImage creates imageParser.
     */
    private boolean inAlternateImage = false;

    /**
     * Created for the first such image and given only its start event.
     */
    private LEImageParser imageParser = null;

    /**
     * richTextBuilder holds the span markup (stored as key), plainTextBuilder the div markup
     * (stored as uri), cssBuilder the template head, and htmlBuilder the finished template.
     */
    private StringBuilder richTextBuilder = new StringBuilder();
    private StringBuilder htmlBuilder = new StringBuilder();
    private StringBuilder cssBuilder = new StringBuilder();
    private StringBuilder plainTextBuilder = new StringBuilder();
    /**
     * Reused for each span to build its opening tags before they are appended.
     */
    private StringBuilder spanOpenTagBuilder = new StringBuilder();
    private StringBuilder divOpenTagBuilder = new StringBuilder();

    /**
     * The style of the current span or of the element itself. It is reset to null at each span
     * start and end.
     */
    private TextStyle currentTextStyle;

    @Override
    public LayoutElementDescription createDescription() {
        return getTextDescription();
    }

    /**
     * Constructor.
     * 
     * @param document
     */
    public LETextParser(AVEDocument document) {
        super(document);
    }

    public ReferenceElementDescription getTextDescription() {
        if (description == null) {
            description = new ReferenceElementDescription();

            ((ReferenceElementDescription) description).setName(document.getName());
        }

        return (ReferenceElementDescription) description;
    }

    @Override
    public boolean isDelegating() {
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Resets the span, div and CSS buffers and opens the template head and style block.
        if (localName.contentEquals("richText") || localName.contentEquals("label")) {
            richTextState = "richTextAction";

            richTextBuilder.setLength(0);
            plainTextBuilder.setLength(0);
            cssBuilder.setLength(0);
            cssBuilder.append("<html><head>--afdpaddviewport--<meta charset=\"UTF-8\"> <style type=\"text/css\">");

            // First check if there's a text style
            String attributeTextStyle = attributes.getValue("textStyle");
            // Without a textStyle attribute, the body rule holds only the body style placeholder.
            if (attributeTextStyle != null) {
                applyTextStyle(attributeTextStyle);
            } else {
                cssBuilder.append("body{");
                cssBuilder.append("--afdpbodystyle--");
                cssBuilder.append("}");
            }
        } else if (localName.contentEquals("span") && richTextState.contentEquals("richTextAction")) {
            // Every attribute is escaped onto the span tag. The div gets the same attributes
            // except textStyle, which becomes a placeholder when the style exists and is dropped
            // otherwise. So textStyle="s1" color="red" gives <span textStyle="s1" color="red"> and
            // <div --adfptextstylehtml-- color="red">.
            currentTextStyle = null;

            spanOpenTagBuilder.setLength(0);
            divOpenTagBuilder.setLength(0);

            spanOpenTagBuilder.append("<span");
            divOpenTagBuilder.append("<div");

            // Copy attributes
            for (int i = 0; i < attributes.getLength(); ++i) {
                String key = attributes.getLocalName(i);
                String value = attributes.getValue(i);

                spanOpenTagBuilder.append(" ");
                spanOpenTagBuilder.append(key);
                spanOpenTagBuilder.append("=\"");
                spanOpenTagBuilder.append(escapeHtml(value));
                spanOpenTagBuilder.append("\"");

                // In case there's a textstyle, put its placeholder on the div
                if (key.equals("textStyle")) {
                    // The span style's font-face CSS goes into the head, even though the span lies
                    // in the body.
                    currentTextStyle = document.getTextStyle(value);

                    if (currentTextStyle != null) {
                        cssBuilder.append(currentTextStyle.getFontFaceCss());

                        divOpenTagBuilder.append(" ");
                        divOpenTagBuilder.append("--adfptextstylehtml--");
                    }
                } else {
                    divOpenTagBuilder.append(" ");
                    divOpenTagBuilder.append(key);
                    divOpenTagBuilder.append("=\"");
                    divOpenTagBuilder.append(escapeHtml(value));
                    divOpenTagBuilder.append("\"");
                }
            }

            spanOpenTagBuilder.append(">");
            divOpenTagBuilder.append(">");

            richTextBuilder.append(spanOpenTagBuilder.toString());

            plainTextBuilder.append(divOpenTagBuilder.toString());

            // Text and br are recorded only in this state. A span inside a span fails the
            // richTextAction check and opens no tag.
            richTextState = "richTextActionInSpan";
        } else if (localName.contentEquals("br") && richTextState.contentEquals("richTextActionInSpan")) {
            // Line breaks go into both outputs.
            richTextBuilder.append("<br/>");
            plainTextBuilder.append("<br/>");
        } else if (localName.contentEquals("alternateImage")) {
            inAlternateImage = true;
        } else if (localName.contentEquals("image") && inAlternateImage) {
            if (imageParser == null) {
                imageParser = new LEImageParser(document);
                imageParser.setParent(this);

                imageParser.startElement(uri, localName, qName, attributes);
            }
        } else if (localName.contentEquals("textStyle") && richTextState.contentEquals("richTextAction")) {
            // A textStyle child element has the same effect as the textStyle attribute.
            applyTextStyle(attributes.getValue("id"));
        }
    }

    /**
     * When the style is found, it becomes the description's target and its font-face CSS precedes
     * the body rule, which then also holds the text-style CSS placeholder. An id with no style
     * still writes a body rule with only the body style placeholder.
     */
    private void applyTextStyle(String textStyleId) {
        currentTextStyle = document.getTextStyle(textStyleId);
        if (currentTextStyle != null) {
            ((ReferenceElementDescription) description).setTarget(currentTextStyle);
            cssBuilder.append(currentTextStyle.getFontFaceCss());
        }

        cssBuilder.append("body {");
        cssBuilder.append("--afdpbodystyle--");

        if (currentTextStyle != null) {
            cssBuilder.append("--adfptextstylecss--");

        }

        cssBuilder.append("}");
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);

        // Closes both tags and returns to richTextAction. A span end outside a span is ignored,
        // because the state does not match.
        if (localName.contentEquals("span") && richTextState.contentEquals("richTextActionInSpan")) {
            richTextBuilder.append("</span>");
            currentTextStyle = null;
            plainTextBuilder.append("</div>");

            richTextState = "richTextAction";
        } else if (localName.contentEquals("richText") || localName.contentEquals("label")) {
            // insert the css code inside the head part
            cssBuilder.append("</style></head><body style='background-color:transparent;'>");
            // The template becomes the head, a body text placeholder and the closing tags. The div
            // markup is stored as uri, the span markup as key, and the element is marked visible.
            htmlBuilder.append(cssBuilder.toString());

            htmlBuilder.append("--afdpbodytext--");

            htmlBuilder.append("</body></html>");

            ((ReferenceElementDescription) description).setVisible(true);
            ((ReferenceElementDescription) description).setUri(plainTextBuilder.toString());
            ((ReferenceElementDescription) description).setKey(richTextBuilder.toString());
            ((ReferenceElementDescription) description).setHtmlTemplate(htmlBuilder.toString());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text inside a span is escaped into both outputs. In the div output, U+202F (narrow
        // no-break space) first becomes a plain space.
        if (richTextState.contentEquals("richTextActionInSpan")) {
            String value = String.valueOf(ch, start, length);
            richTextBuilder.append(escapeHtml(value));
            plainTextBuilder.append(escapeHtml(value.replace("\u202F", " ")));
        }
    }

    /**
     * & is replaced first so the entities added later are not escaped twice; for example, a<b&c
     * becomes a&lt;b&amp;c.
     */
    private static String escapeHtml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
