/*
 * Builds a PageListDescription from a subLayout element and its pages. Each event goes first to an
 * open PageTransitionParser, otherwise to an active child element parser, otherwise to the checks
 * here. A child parser is chosen by LEParserFactory from the first tag met inside a page and
 * receives every event until that tag closes and the child reports finished. Finished child
 * descriptions are added to the current page, and each page is added to the description when it
 * closes. Markers also register an anchor with the root DocumentParser.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.layoutelements.ActionListElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.PageListDescription;
import com.ralvavan.dp.reader.model.layoutelements.LayoutPage;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.parser.DocumentParser;
import com.ralvavan.dp.reader.parser.PageTransitionParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LESubLayoutParser extends LayoutElementParser {

    private static String logTag = LESubLayoutParser.class.getSimpleName();

    /**
     * The page being filled. It is null outside a page element, so transition and element tags
     * there are not parsed as page content.
     */
    protected LayoutPage currentPage = null;
    /**
     * The tag that started childParser. Its end tag, together with isFinished, ends delegation.
     */
    protected String currentTagName = null;

    protected LayoutElementParser<? extends LayoutElementDescription> childParser = null;

    /**
     * Only the first subLayout start sets the description's attributes; later ones fall through to
     * the other checks.
     */
    protected boolean inSubLayout = false;

    protected PageTransitionParser transitionParser = null;

    @Override
    public LayoutElementDescription createDescription() {
        return getSubLayout();
    }

    /**
     * Constructor.
     * 
     * @param document
     */
    public LESubLayoutParser(AVEDocument document) {
        super(document);
    }

    public PageListDescription getSubLayout() {
        if (description == null) {
            description = new PageListDescription();
            ((PageListDescription) description).setName(document.getName());
        }

        return (PageListDescription) description;
    }

    @Override
    public boolean isDelegating() {
        // This is true exactly while a child element parser is active.
        return childParser != null;
    }

    public Page getPage() {
        return currentPage;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Once open, a transition parser takes every start event until transition closes, ahead of
        // any child parser.
        if (transitionParser != null) {
            transitionParser.parseStart(uri, localName, qName, attributes);
        } else if (childParser != null) {
            childParser.startElement(uri, localName, qName, attributes);
        } else {
            // Attributes map onto setters as they stand, each parse call passing a fallback:
            // pageNavigationMode to current index (0), showScrollBar to animated (false),
            // showArrows to double page (false), propagateScroll to auto play (true),
            // scrollDirection to display mode (0), and userInteractionEnabled to visible (true).
            if (localName.equalsIgnoreCase("subLayout") && !inSubLayout) {
                ((PageListDescription) description).setCurrentIndex(Constants.parseInt(attributes.getValue("pageNavigationMode"), 0));
                ((PageListDescription) description).setAnimated(Constants.parseBoolean(attributes.getValue("showScrollBar"), false));
                ((PageListDescription) description).setDoublePage(Constants.parseBoolean(attributes.getValue("showArrows"), false));
                ((PageListDescription) description).setAutoPlay(Constants.parseBoolean(attributes.getValue("propagateScroll"), true));
                ((PageListDescription) description).setDisplayMode(Constants.parseInt(attributes.getValue("scrollDirection"), 0));
                ((PageListDescription) description).setVisible(Constants.parseBoolean(attributes.getValue("userInteractionEnabled"), true));

                inSubLayout = true;
            } else if (localName.equalsIgnoreCase("page")) {
                // The page's renderer and position location come from the document. The
                // sublayout's display mode is passed as the fallback for the page's
                // scrollDirection.
                currentPage = new LayoutPage();
                currentPage.setRenderer(document.getSettings());
                currentPage.setPositionLocation(document.getPositionLocation());
                currentPage.setCoverPath(attributes.getValue("statsInfo"));
                currentPage.setSize(new Constants.Size(Constants.parseFloat(attributes.getValue("width")), Constants.parseFloat(attributes.getValue("height"))));
                currentPage.setRatio(Constants.parseFloat(attributes.getValue("fadeSize"), 5));
                currentPage.setKind(Constants.parseInt(attributes.getValue("scrollDirection"), ((PageListDescription) description).getDisplayMode()));
                currentPage.setPageIndex(Constants.parseInt(attributes.getValue("pageContentMode"), 0));
                currentPage.setPosition(Constants.parseInt(attributes.getValue("alignmentPosition"), -1));
            } else if (currentPage != null && localName.equalsIgnoreCase("transition")) {
                // Transitions are recognised only inside a page.
                transitionParser = new PageTransitionParser();
                transitionParser.parseStart(uri, localName, qName, attributes);
            } else if (currentPage != null) {
                // The first tag inside a page picks the child parser. If the factory returns null,
                // the tag is forgotten and the next start tag tries again.
                if (currentTagName == null) {
                    currentTagName = localName;

                    childParser = LEParserFactory.createParser(document, currentTagName);
                    if (childParser != null) {
                        childParser.setParent(this);
                    } else {
                        currentTagName = null;
                    }
                }

                if (childParser != null) {
                    // The child parser also receives the start event of its own root tag.
                    childParser.startElement(uri, localName, qName, attributes);
                }
            } else if (localName.equals("start") && !TextUtils.isEmpty(attributes.getValue("location")) && !TextUtils.isEmpty(attributes.getValue("locationType"))) {
                // This is reached only outside any page, when both location and locationType are
                // non-empty (TextUtils.isEmpty treats null as empty).
                Location2 location = Location2.parse(attributes.getValue("locationType"));
                location.setLocationText(attributes.getValue("location"));
                ((PageListDescription) description).setLocation(location);
            }

        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);

        // A page closes only with no child active, so a page tag inside a child element does not
        // end the current page.
        if (childParser == null && localName.equalsIgnoreCase("page") && currentPage != null) {
            ((PageListDescription) description).addPage(currentPage);
            currentPage = null;
        } else if (transitionParser != null && localName.equalsIgnoreCase("transition")) {
            // The parsed transition becomes the current page's animator. Without a page it is only
            // logged. Either way transition mode ends.
            transitionParser.parseEnd(uri, localName, name);

            if (currentPage != null) {
                currentPage.setAnimator(transitionParser.getTransition());
            } else {
                Log.w(logTag, "Transition parsed but no page associated with it.");
            }
            transitionParser = null;
        } else if (childParser != null) {
            // The child sees the end event first, so it can mark itself finished on its own root
            // tag.
            childParser.endElement(uri, localName, name);

            // Both the name and isFinished must hold, so a nested element named like the child's
            // root does not end delegation early.
            if (localName.contentEquals(currentTagName) && childParser.isFinished()) {
                // Add the element
                LayoutElementDescription subElementDescription = childParser.createDescription();
                currentPage.addLayoutElement(subElementDescription);

                // A marker adds a second entry, the ActionListElementDescription from another
                // createDescription call, to the same page. Its anchor records the sublayout
                // identifier and the number of pages added so far, plus the root parser's page
                // count and page height, and is then registered on the root.
                if (childParser instanceof LEMarkerParser) {
                    ActionListElementDescription marker = (ActionListElementDescription) childParser.createDescription();

                    Anchor anchor = ((LEMarkerParser) childParser).getMarker();

                    if (anchor != null) {
                        anchor.setLayoutEntry(((PageListDescription) description).getIdentifier());
                        anchor.setSublayoutIndex(((PageListDescription) description).getPages().size());

                        DocumentParser dp = (DocumentParser) root();
                        if (dp != null) {
                            anchor.setArtIndex(dp.getPageCount());
                            anchor.setPageIndex(dp.getPageHeight());

                            dp.addElement(anchor);
                        } else {
                            Log.w(logTag, "Can't retrive root document parser!");
                        }
                    }
                    currentPage.addLayoutElement(marker);
                }

                // Clearing both fields returns control here for the next tag in the page.
                childParser = null;
                currentTagName = null;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        
        // Text reaches only an active child parser, never the transition parser.
        if (childParser != null) {
            childParser.characters(ch, start, length);
        }
    }
}
