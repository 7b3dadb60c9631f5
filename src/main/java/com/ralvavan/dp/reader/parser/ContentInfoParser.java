/*
 * Reads a table-of-contents XML file into a tree of TocContent nodes. parse sets inContents and
 * runs a namespace-aware SAX parse with this object as handler, and the first element becomes the
 * root node. Each content element below it goes to a fresh nested ContentInfoParser, which
 * receives every later event until that element closes. Its node is then added as a child unless
 * it is null or empty, and the same recursion repeats at every level. Text of title, subTitle,
 * author and preview children is buffered and copied into the node when the child closes.
 */
package com.ralvavan.dp.reader.parser;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ContentInfoParser extends DefaultHandler {
    private AVEDocument document;
    private String filePath;
    /**
     * Node built by this parser; stays null if the file cannot be opened or no element is read.
     */
    TocContent contentInfo;
    ContentInfoParser nestedParser;
    private String currentTag;
    private boolean inContents = false;
    private int depth = 0;
    private boolean inNested = false;
    private StringBuilder textBuffer;

    public ContentInfoParser(AVEDocument document, String filePath) {
        this.document = document;
        this.filePath = filePath;
        textBuffer = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if ((currentTag != null) && currentTag.contentEquals(localName))
            depth++;

        // Only the top-level parser has inContents set, so only its first element takes this
        // branch; nested parsers build their node in the branch below.
        if (inContents && (null == currentTag)) {
            contentInfo = new TocContent(document.getDocumentPath());
            setLocation(attributes.getValue("location"), attributes.getValue("locationType"));
            currentTag = localName;
            depth++;
        }

        if (inNested) {
            nestedParser.startElement(uri, localName, qName, attributes);
        } else if (null == currentTag) {
            if (localName.equals("content")) {
                contentInfo = new TocContent(document.getDocumentPath());
                setLocation(attributes.getValue("location"), attributes.getValue("locationType"));
            }

            currentTag = localName;
            depth++;
        } else if (localName.equals("content") && !inNested) {
            // Example: root contents holding content A holding content B. A's start creates parser
            // P1 here; B's start reaches P1, which creates P2. When B closes, P2's depth is 0 so
            // P1 adds B as a child; when A closes, P1 is closed and the root adds A.
            nestedParser = new ContentInfoParser(document, filePath);
            inNested = true;
            nestedParser.startElement(uri, localName, qName, attributes);

        } else if (localName.equals("title") && !inNested) {
            // The buffer is cleared at the start of each text-bearing child so its end event reads
            // only that child's text.
            textBuffer.setLength(0);
        } else if (localName.equals("subTitle") && !inNested) {
            textBuffer.setLength(0);
        } else if (localName.equals("author") && !inNested) {
            textBuffer.setLength(0);
        } else if (localName.equals("preview") && !inNested) {
            textBuffer.setLength(0);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (currentTag.contentEquals(localName))
            depth--;

        if (inNested) {
            nestedParser.endElement(uri, localName, qName);
        }

        if (localName.equals("content") && inNested) {

            // A nested parser whose own content element is still open has depth above zero, so an
            // inner content closing does not end it.
            if (nestedParser.isTagClosed()) {
                TocContent nestedContent = nestedParser.getContentInfo();
                if (nestedContent != null && !nestedContent.isEmpty()) {
                    contentInfo.addChild(nestedContent);
                }
                inNested = false;
                nestedParser = null;
            }
        } else if (localName.equals("title") && !inNested) {
            contentInfo.setTitle(textBuffer.toString());
        } else if (localName.equals("subTitle") && !inNested) {
            contentInfo.setSubtitle(textBuffer.toString());
        } else if (localName.equals("author") && !inNested) {
            contentInfo.setDescription(textBuffer.toString());
        } else if (localName.equals("preview") && !inNested) {
            contentInfo.setFilePath(textBuffer.toString());
        } else if (localName.equals("contents") && !inNested && inContents) {
            inContents = false;
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    /**
     * Returns the root node, or null if the file could not be opened; parse errors are printed and
     * leave whatever was built so far.
     */
    public TocContent parse() {
        inContents = true;
        InputStream inputStream = null;
        try {
            inputStream = InputStreamFactory.getInstance().createFileInputStream(filePath);
            parseStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return contentInfo;
    }

    private void parseStream(InputStream inputStream) {
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser fill localName, which every handler method here
        // compares against.
        parserFactory.setNamespaceAware(true);
        try {
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // The parser may not support these features; parsing goes on without them
        }
        try {
            parserFactory.newSAXParser().parse(inputStream, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // Text inside a nested node goes only to the nested parser, so this node's buffer does not
        // collect its children's titles.
        if (nestedParser != null) {
            nestedParser.characters(ch, start, length);
        } else {
            textBuffer.append(ch, start, length);
        }
    }

    public boolean isTagClosed() {
        return (depth == 0) && (currentTag != null);
    }

    public TocContent getContentInfo() {
        return contentInfo;
    }

    /**
     * Sets the node's location only when both strings are non-empty. An anchor location becomes a
     * PagePositionLocation pointing at the best-matching page of the spread, provided its anchor,
     * spread and frames are found. Every other case keeps the parsed location.
     */
    public void setLocation(String location, String locationType) {
        if (!TextUtils.isEmpty(locationType) && !TextUtils.isEmpty(location)) {
            Location2 locat = Location2.parse(locationType);
            locat.setLocationText(location);
            boolean processed = false;
            // Type 1 is an anchor location
            if (locat.getType() == 1) {
                AnchorLocation anchorLocation = (AnchorLocation) locat;
                Anchor anchor = document.getAnchor(anchorLocation.getAnchorName());
                if (anchor != null) {
                    String spreadIdentifier = document.resolveSpreadId(anchor.getLayoutEntry());
                    Spread spr = document.getSpreads().get(spreadIdentifier);
                    if (spr != null) {

                        Constants.Rect intersection = new Constants.Rect();
                        Constants.Rect pageFrame = new Constants.Rect();
                        double area = -1;
                        int bestMatch = -1;
                        // Picks the page of the spread that overlaps the anchor frame the most
                        for (Page page : spr.getPages()) {
                            Constants.Rect frame = document.getRects().get(spreadIdentifier);
                            // Page frames are fractions of the spread: origin.x moves by the
                            // previous page's width before the new width is set, so frames lie
                            // side by side.
                            pageFrame.origin.x += pageFrame.size.width;
                            pageFrame.size.height = (page.getSize().height / spr.getSize().height);
                            pageFrame.size.width = (page.getSize().width / spr.getSize().width);
                            intersection.set(pageFrame);
                            frame.intersectInto(intersection);
                            double iarea = (intersection.size.width * intersection.size.height);
                            // area always holds the largest overlap so far. Example with overlaps
                            // 0.2, 0.5, 0.3: page 0 beats -1, page 1 beats 0.2, and page 2 loses
                            // to 0.5, so bestMatch is 1.
                            if (iarea > area) {
                                bestMatch = spr.getPages().indexOf(page);
                            } else {
                                iarea = area;
                            }
                            area = iarea;
                        }

                        if (bestMatch != -1) {
                            locat = new PagePositionLocation(spr.getPositionLocation().getNumSection(), spr.getPositionLocation().getNumSpread(), bestMatch);

                            contentInfo.setLocation(locat);
                            processed = true;
                        }

                    }
                }
            }

            if (!processed) {
                contentInfo.setLocation(locat);
            }
        }

    }
}
