/*
 * Builds an ActionResolver from a motionComposer element. The root tag supplies relative and
 * absolute bounds and flags, fileSource and url set the HTML location, and richText collects
 * markup into the target id. An alternateImage is parsed by a nested LEImageParser, and
 * compositionActions or willAppearActions go to a nested ActionListMapParser. Start, end and
 * character events are routed to whichever nested parser is active. actionType2 and textBuffer act
 * as a small state machine that decides which character data is kept. File paths are made absolute
 * with the document path.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.ActionResolver;
import com.ralvavan.dp.reader.parser.ActionListMapParser;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser of the motion composer layout elements
 */
public class LEMotionComposerParser extends LayoutElementParser {

    /**
     * States: "" at first, urlAction inside url, richTextAction inside richText,
     * richTextActionInSpan inside a span of richText, and defaultAction after url ends. characters
     * appends only in urlAction and richTextActionInSpan.
     */
    private String actionType2 = "";
    private ActionListMapParser nestedParser;
    private boolean inAlternateImage = false;
    /**
     * Non-null while an alternate image is being parsed. It takes precedence over every other
     * branch in both start and end handling.
     */
    private LEImageParser imageParser = null;
    /**
     * Shared by url and richText. Each of them empties it when it starts.
     */
    private StringBuilder textBuffer = new StringBuilder();

    @Override
    public LayoutElementDescription createDescription() {
        return getMotionComposerDescription();
    }

    public LEMotionComposerParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    /**
     * Creates the description lazily and stamps it with the current page. Later calls return the
     * same instance.
     */
    public ActionResolver getMotionComposerDescription() {
        if (description == null) {
            description = new ActionResolver();
            ((ActionResolver) description).setPage(document.getCurrentPage());
        }
        return (ActionResolver) description;
    }

    @Override
    public boolean isDelegating() {
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // The checks run in order: the image parser, then the root motionComposer tag, then the
        // action parser. A motionComposer tag is therefore never forwarded to an action parser.
        if (imageParser != null) {
            imageParser.startElement(uri, localName, qName, attributes);
        } else if (localName.contentEquals("motionComposer")) {
            //relative bounds
            float left = Constants.parseFloat(attributes.getValue("relativeX"));
            float top = Constants.parseFloat(attributes.getValue("relativeY"));
            float width = Constants.parseFloat(attributes.getValue("relativeWidth"));
            float height = Constants.parseFloat(attributes.getValue("relativeHeight"));
            ((ActionResolver) description).setClipRect(new Constants.Rect(left, top, width, height));
            //absolute bounds
            float absleft = Constants.parseFloat(attributes.getValue("x"));
            float abstop = Constants.parseFloat(attributes.getValue("y"));
            float abswidth = Constants.parseFloat(attributes.getValue("width"));
            float absheight = Constants.parseFloat(attributes.getValue("height"));
            ((ActionResolver) description).setBounds3(new Constants.Rect(absleft, abstop, abswidth, absheight));
            //online
            ((ActionResolver) description).setScrollable(Constants.parseBoolean(attributes.getValue("online")));

            ((ActionResolver) description).setClickable(Constants.parseBoolean(attributes.getValue("canScroll"), false));
            ((ActionResolver) description).setCanScale(Constants.parseBoolean(attributes.getValue("canScale"), false));

			((ActionResolver) description).setSelectable(Constants.parseBoolean(attributes.getValue("backgroundTransparent")));

            // Only interaction is applied conditionally. The other root attributes are parsed even
            // when absent.
            if (null != attributes.getValue("interaction")) {
                ((ActionResolver) description).setVisible(Constants.parseBoolean(attributes.getValue("interaction")));
            }

        } else if (nestedParser != null) {
            nestedParser.startElement(uri, localName, qName, attributes);
        } else if (localName.contentEquals("fileSource")) {
            // Only the first fileSource is kept and gets its paths extended with
            // motionComposerElement.html. Later fileSource elements are ignored.
            if (((ActionResolver) description).getFileSource() == null) {
                FileSource fileSource = createFileSource(attributes);
                resolveMotionComposerPaths(fileSource);
                ((ActionResolver) description).setFileSource(fileSource);
            }
        } else if (localName.contentEquals("url")) {
            // Reuses the existing file source or starts a new one. If that file source is of type
            // Flux, the url is skipped: no text is collected and nothing is stored.
            FileSource fileSource = ((ActionResolver) description).getFileSource();
            if (fileSource == null) {
                fileSource = new FileSource();
            }
            if (fileSource.getType() != Constants.FileSourceType.Flux) {
                ((ActionResolver) description).setFileSource(fileSource);
                actionType2 = "urlAction";
                textBuffer.setLength(0);
            }

        } else if (localName.contentEquals("richText")) {
            // Text directly inside richText is not collected; only span contents and br markers
            // reach the buffer.
            actionType2 = "richTextAction";
            textBuffer.setLength(0);
        } else if (localName.contentEquals("span") && actionType2.contentEquals("richTextAction")) {
            // Each attribute is written back as name="value" with spaces around it. For example,
            // style="x" produces <span style="x"  >.
            textBuffer.append("<span");
            for (int i = 0; i < attributes.getLength(); i++) {
                textBuffer.append(" " + attributes.getLocalName(i) + "=\"" + attributes.getValue(i) + "\" ");
            }

            textBuffer.append(" >");
            // While in this state, nested span and br elements match no branch, because both
            // require richTextAction.
            actionType2 = "richTextActionInSpan";
        } else if (localName.contentEquals("br") && actionType2.contentEquals("richTextAction")) {
            textBuffer.append("<br/>");
        } else if (localName.contentEquals("alternateImage")) {
            inAlternateImage = true;
        } else if (localName.contentEquals("image") && inAlternateImage) {
            // At most one image parser exists at a time. It inherits this parser's parent, and the
            // image start tag is forwarded to it.
            if (imageParser == null) {
                imageParser = new LEImageParser(document);
                imageParser.setParent(parent);
                imageParser.startElement(uri, localName, qName, attributes);
            }
        } else if (localName.contentEquals("compositionActions")) {
            // Created only when none is active. The opening tag is forwarded so the nested parser
            // tracks its depth.
            if (nestedParser == null) {
                nestedParser = new ActionListMapParser(document, this);
                nestedParser.startElement(uri, localName, qName, attributes);
            }
        } else if (localName.contentEquals("willAppearActions")) {
            if (nestedParser == null) {
                nestedParser = new ActionListMapParser(document, this);
                nestedParser.startElement(uri, localName, qName, attributes);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // The url text becomes both paths. When scrollable (from the online attribute) it is kept
        // as a URL; otherwise it is a File under the document path. For example, text a/b.html
        // with document path /doc gives relative a/b.html and absolute /doc/a/b.html on a "/"
        // separator.
        if (imageParser == null && nestedParser == null && localName.contentEquals("url")
                && actionType2.contentEquals("urlAction")) {
            FileSource fileUrlSource = ((ActionResolver) description).getFileSource();
            String absolutePath = textBuffer.toString();
            String relativePath = textBuffer.toString();
            if (((ActionResolver) description).isScrollable()) {
                fileUrlSource.setType(Constants.FileSourceType.URL);
            } else {
                fileUrlSource.setType(Constants.FileSourceType.File);
                absolutePath = document.getDocumentPath() + File.separator + absolutePath;
            }
            fileUrlSource.setRelativePath(relativePath);
            fileUrlSource.setAbsolutePath(absolutePath);
            // Leaving urlAction stops characters from appending further text.
            actionType2 = "defaultAction";
        } else if (imageParser == null && nestedParser == null && localName.contentEquals("span")
                && actionType2.contentEquals("richTextActionInSpan")) {
            // Closes the span and returns to richTextAction so that a following span or br is
            // handled again.
            textBuffer.append("</span>");
            actionType2 = "richTextAction";
        } else if (imageParser == null && nestedParser == null && localName.contentEquals("richText")) {
            ((ActionResolver) description).setTargetId(textBuffer.toString());
        } else if (imageParser != null) {
            imageParser.endElement(uri, localName, qName);
            // The image description is taken only once the image parser reports finished; until
            // then it keeps receiving end tags.
            if (imageParser.isFinished()) {
                ((ActionResolver) description).setImageDescription(imageParser.getImageDescription());
                imageParser = null;
            }
        } else if (localName.contentEquals("compositionActions")) {
            if (nestedParser != null) {
                nestedParser.endElement(uri, localName, qName);
                // The action lists are taken only when the nested parser reports finished.
                // compositionActions lists go to addActions, and willAppearActions lists go to
                // addDefaultActions.
                if (nestedParser.isFinished()) {
                    ((ActionResolver) description).addActions(nestedParser.getActionLists());
                    nestedParser = null;
                }
            }
        } else if (localName.contentEquals("willAppearActions")) {
            if (nestedParser != null) {
                nestedParser.endElement(uri, localName, qName);
                if (nestedParser.isFinished()) {
                    ((ActionResolver) description).addDefaultActions(nestedParser.getActionLists());
                    nestedParser = null;
                }
            }
        } else if (nestedParser != null) {
            // Other end tags are forwarded while an action parser is active, keeping its depth
            // consistent.
            nestedParser.endElement(uri, localName, qName);
        } else if (localName.contentEquals("motionComposer")) {
            // A colour whose alpha is below 5 out of 255 counts as transparent and forces
            // selectable to true. For example, 0x04FFFFFF has alpha 4.
            if (Color.alpha(((ActionResolver) description).getColor()) < 5) {
                ((ActionResolver) description).setSelectable(true);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {

        // super.characters is not called, so the base class receives no character data from this
        // parser. Text is buffered even while an action parser is active.
        if (actionType2.contentEquals("urlAction") || actionType2.contentEquals("richTextActionInSpan")) {
            textBuffer.append(ch, start, length);
        }

        if (nestedParser != null) {
            // A SAXException from the nested parser is printed and swallowed, because this
            // override declares no throws clause.
            try {
                nestedParser.characters(ch, start, length);
            } catch (SAXException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Appends motionComposerElement.html to both paths unless the absolute path already ends with
     * it, adding a slash first where one is missing. Only the absolute path is checked. For
     * example, absolute /doc/mc and relative mc become /doc/mc/motionComposerElement.html and
     * mc/motionComposerElement.html.
     */
    private void resolveMotionComposerPaths(FileSource fileSource) {
        if (!fileSource.getAbsolutePath().endsWith("motionComposerElement.html")) {
            String absPath = fileSource.getAbsolutePath();
            String relPath = fileSource.getRelativePath();
            if (!absPath.endsWith("/")) {
                absPath += "/";
            }
            if (!relPath.endsWith("/")) {
                relPath += "/";
            }
            absPath += "motionComposerElement.html";
            relPath += "motionComposerElement.html";
            fileSource.setRelativePath(relPath);
            fileSource.setAbsolutePath(absPath);
        }
    }
}
