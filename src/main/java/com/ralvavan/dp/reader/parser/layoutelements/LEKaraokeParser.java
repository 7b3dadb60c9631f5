/*
 * Builds an LEKaraokeDescription from a karaoke element. Plain attributes are handled here, while
 * nested words and pdf sections are passed to child parsers and a timing file is parsed with its
 * own SAX handler. The section field records which child block is open; startElement sets it, and
 * endElement clears it and collects the child's result. When karaoke closes, addKaraokeLayer puts
 * the collected PDF and words descriptions into one LayoutPage added to the description. All of
 * this runs only while the description reports isInteractive.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.KaraokeLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LayoutPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LEKaraokeParser extends LayoutElementParser {

    /**
     * Collects every character event without ever being cleared.
     */
    private StringBuilder text = new StringBuilder();

    /**
     * Set from the words child parser when words closes. addKaraokeLayer reads it.
     */
    private KaraokeLayoutElement wordsDescription;

    /**
     * The PDF description, taken from the pdf child parser when pdf closes.
     */
    private LEPDFDescription _pdfDescription;

    /**
     * The pdf child's rect, taken when pdf closes. addKaraokeLayer uses it to size the page.
     */
    private Constants.Rect _pdfRect;

    /**
     * Names the karaoke child block that is open, so that each nested tag such as fileSource is
     * read in the right context.
     */
    private enum SectionType {
        Pdf, Audio, Highlight, Words, WordTiming
    }

    /**
     * Non-null only between the start and end of words or pdf. While it is set, every start, end
     * and character event is also forwarded to it.
     */
    private LayoutElementParser childParser;
    private SectionType section;
    /**
     * Marks that gradientColors has been entered, which lets direction and color tags be read.
     */
    private boolean inGradientColors;
    /**
     * A new instance is created for each highlight element, and addKaraokeLayer attaches the last
     * one to the words description.
     */
    private LEKaraokeDescription.HighlightDetails highlightDetails;
    /**
     * Reset for each highlight element. It decides whether the next colour goes to the previous
     * index or the next index.
     */
    private boolean previousIndexSet;

    @Override
    public LayoutElementDescription createDescription() {
        return getKaraokeDescription();
    }

    public LEKaraokeParser(AVEDocument layout) {
        super(layout);
    }

    /**
     * Lazy creation also sets the page and a timing file path made of the document path, the file
     * separator and "_cache".
     */
    public LEKaraokeDescription getKaraokeDescription() {
        if (this.description == null) {
            this.description = new LEKaraokeDescription();
            ((LEKaraokeDescription) this.description).setPage(document.getPage());
            ((LEKaraokeDescription) this.description).setTimingFile(document.getDocumentPath() + File.separator + "_cache");
        }

        return (LEKaraokeDescription) this.description;
    }

    @Override
    public boolean isDelegating() {
        // Returns false: child blocks are forwarded here explicitly instead of through delegation.
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {

        super.startElement(uri, localName, qName, attrs);
        // Forwarding happens before the checks below, so a child already created sees every nested
        // start tag.
        if (childParser != null) {
            childParser.startElement(uri, localName, qName, attrs);
        }

        // If the description is not interactive, every karaoke tag is ignored.
        if (((LEKaraokeDescription) this.description).isInteractive()) {
            if (localName.contentEquals("karaoke")) {
                ((LEKaraokeDescription) this.description).setShowLyrics(Constants.parseBoolean(attrs.getValue("autoPlay"), false));
                // A missing or non-numeric channel is handled by Constants.parseInt.
                String channel = attrs.getValue("channel");
                ((LEKaraokeDescription) this.description).setZIndex(Constants.parseInt(channel));
                String version = attrs.getValue("version");
                ((LEKaraokeDescription) this.description).setVersion(version);
            } else if (localName.contentEquals("audio")) {
                section = SectionType.Audio;
            } else if (localName.contentEquals("fileSource") && section != null && section.equals(SectionType.Audio)) {
                // Each audio fileSource adds one more audio source, so several can build up.
                FileSource fileSource = this.createFileSource(attrs);
                ((LEKaraokeDescription) this.description).addAudioSource(fileSource);
            } else if (localName.contentEquals("fileSource") && section != null
                    && section.equals(SectionType.WordTiming)) {
                // Parses the timing file at once, while this start tag is being handled. The
                // lyrics file path is set before parsing, so it stays set even if reading fails.
                FileSource fileSource = this.createFileSource(attrs);
                WordTimingHandler wordTimingHandler = new WordTimingHandler(
                        ((LEKaraokeDescription) this.description));
                ((LEKaraokeDescription) this.description).setLyricsFile(fileSource.getAbsolutePath());

                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(fileSource.getAbsolutePath());
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    // do not resolve external entities from the timing file
                    try {
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (ParserConfigurationException e) {
                        // feature not available on this parser
                    } catch (SAXException e) {
                        // feature not available on this parser
                    }
                    SAXParser saxParser = factory.newSAXParser();
                    saxParser.parse(inputStream, wordTimingHandler);
                } catch (IOException e) {
                    // A file that cannot be read, or a parser that cannot be made, ends this
                    // callback quietly. A SAXException from the timing file is passed on to the
                    // caller.
                    return;
                } catch (ParserConfigurationException e) {
                    return;
                } finally {
                    // Closes the stream on every path, including when the stream was never opened.
                    IOUtils.closeQuietly(inputStream);
                }
            } else if (localName.contentEquals("highlight")) {
                section = SectionType.Highlight;
                // A fresh highlight replaces any earlier one, and previousIndexSet is cleared so a
                // new solidColor or first gradient colour fills the previous index.
                highlightDetails = ((LEKaraokeDescription) this.description).createHighlight();
                previousIndexSet = false;
            } else if (localName.contentEquals("wordTiming")) {
                section = SectionType.WordTiming;
            } else if (localName.contentEquals("words")) {
                section = SectionType.Words;
                // The child is created after the forwarding step above, so it would miss its own
                // root element without the explicit startElement call below.
                childParser = new LEHighlightParser(document);
                if (childParser != null) {
                    childParser.setParent(this);
                }
                // Sends the words start tag on to the new child. The pdf branch does the same.
                childParser.startElement(uri, localName, qName, attrs);
            } else if (localName.contentEquals("pdf")) {
                section = SectionType.Pdf;
                childParser = new LEPDFParser(document);
                if (childParser != null) {
                    childParser.setParent(this);
                }
                childParser.startElement(uri, localName, qName, attrs);
            } else if (section != null && section.equals(SectionType.Highlight) && highlightDetails != null) {

                if (localName.contentEquals("animation")) {
                    // Reads the animation attributes as integers and stores them in the
                    // start-word, end-word and start-char fields, as the code maps them.
                    int startWord = Constants.parseInt(attrs.getValue("apparitionDuration"));
                    int endWord = Constants.parseInt(attrs.getValue("fadeDuration"));
                    int startChar = Constants.parseInt(attrs.getValue("margin"));
                    highlightDetails.setStartWord(startWord);
                    highlightDetails.setEndWord(endWord);
                    highlightDetails.setStartChar(startChar);
                } else if (localName.contentEquals("border")) {
                    int endChar = Constants.parseInt(attrs.getValue("cornerRadius"));
                    highlightDetails.setEndChar(endChar);
                } else if (localName.contentEquals("solidColor")) {
                    // A colour string that cannot be parsed makes Color.parseColor throw
                    // IllegalArgumentException, which is not caught here.
                    String attribute = Constants.normalizeColor(attrs.getValue("color"));
                    int color = Color.parseColor(attribute);
                    highlightDetails.setPreviousIndex(color);
                    previousIndexSet = true;
                } else if (localName.contentEquals("gradientColors")) {
                    inGradientColors = true;
                    highlightDetails.setActive(true);
                } else if (inGradientColors) {
                    if (localName.contentEquals("direction")) {
                        int xBegin = Constants.parseInt(attrs.getValue("xBegin"));
                        int xEnd = Constants.parseInt(attrs.getValue("xEnd"));
                        int yBegin = Constants.parseInt(attrs.getValue("yBegin"));
                        int yEnd = Constants.parseInt(attrs.getValue("yEnd"));
                        // The arguments are passed in the order xBegin, yEnd, xEnd, yBegin.
                        highlightDetails.setBounds(xBegin, yEnd, xEnd, yBegin);
                    } else if (localName.contentEquals("color")) {
                        // previousIndexSet tracks whether a colour was stored yet. The first colour
                        // goes to previousIndex and later ones to nextIndex. A solidColor read
                        // earlier already fills previousIndex.
                        if (!previousIndexSet) {
                            String attribute = Constants.normalizeColor(attrs.getValue("color"));
                            int color = Color.parseColor(attribute);
                            highlightDetails.setPreviousIndex(color);
                            previousIndexSet = true;
                        } else {
                            String attribute = Constants.normalizeColor(attrs.getValue("color"));
                            int color = Color.parseColor(attribute);
                            highlightDetails.setNextIndex(color);
                        }
                    }
                }
            }
        }
    }

    /**
     * The child receives each end tag before the section checks, so it has handled its own closing
     * tag before createDescription and getRect are called on it.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        super.endElement(uri, localName, qName);
        if (((LEKaraokeDescription) this.description).isInteractive()) {
            if (childParser != null) {
                childParser.endElement(uri, localName, qName);
            }
            // Each closing tag clears the section only when it matches the open section.
            if (localName.contentEquals("audio") && section.equals(SectionType.Audio)) {
                section = null;
            } else if (localName.contentEquals("highlight") && section.equals(SectionType.Highlight)
                    && highlightDetails != null) {
                section = null;
            } else if (localName.contentEquals("wordTiming") && section.equals(SectionType.WordTiming)) {
                section = null;
            } else if (localName.contentEquals("words") && section.equals(SectionType.Words) && childParser != null) {
                section = null;
                // Collects the child's result and drops the child, which stops any further
                // forwarding.
                wordsDescription = (KaraokeLayoutElement) childParser.createDescription();
                childParser = null;

            } else if (localName.contentEquals("pdf") && section.equals(SectionType.Pdf) && childParser != null) {
                section = null;
                // The child's rect is kept with the PDF description because addKaraokeLayer builds
                // the page size from it.
                _pdfDescription = (LEPDFDescription) childParser.createDescription();
                _pdfRect = childParser.getRect();
                childParser = null;
            }
            else if (localName.contentEquals("karaoke")) {
                addKaraokeLayer();
            }
        }
    }

    /**
     * Reads a timing file's Timecodes elements into HighlightRange entries. Each Timecodes element
     * gives one range, its Time text becomes the start and its SweepTime text becomes the end.
     */
    public class WordTimingHandler extends DefaultHandler {
        private LEKaraokeDescription description;
        private StringBuilder textBuffer;
        private Boolean inText = false;
        private LEKaraokeDescription.HighlightRange currentTimecode = null;
        private List<LEKaraokeDescription.HighlightRange> timecodes;

        public WordTimingHandler(LEKaraokeDescription description) {
            this.description = description;
            this.timecodes = this.description.getHighlights();
            this.textBuffer = new StringBuilder();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // Any start tag turns text collection on and any end tag turns it off, so text that
            // follows an end tag is not added.
            this.inText = true;
            // A range is created only when none is open, and the end of Timecodes hands it over.
            // For example, Time 1200 and SweepTime 1500 give a range from 1200 to 1500.
            if (localName.equals("Timecodes") && currentTimecode == null) {
                currentTimecode = this.description.createRange(0, 0);
            } else if (localName.equals("Time") && currentTimecode != null) {
                this.textBuffer.setLength(0);
            } else if (localName.equals("SweepTime") && currentTimecode != null) {
                this.textBuffer.setLength(0);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            this.inText = false;
            if (localName.equals("Timecodes")) {
                // Appends to the list that getHighlights returned when the handler was built.
                timecodes.add(currentTimecode);
                currentTimecode = null;
            } else if (localName.equals("Time") && currentTimecode != null) {
                // The buffer was emptied when Time opened, so it holds only the text of this Time
                // element.
                int attValue = Constants.parseInt(this.textBuffer.toString());

                currentTimecode.setStart(attValue);

            } else if (localName.equals("SweepTime") && currentTimecode != null) {
                int attValue = Constants.parseInt(this.textBuffer.toString());

                currentTimecode.setEnd(attValue);

            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            // all text chunks after a start tag are kept until the end tag
            if (this.inText) {

                // SAX may deliver one text node in several pieces, and appending keeps them all
                // until the end tag reads them.
                this.textBuffer.append(ch, start, length);
            }

        }
    }

    /**
     * Expects pdf and words to have closed already, because it reads _pdfRect, _pdfDescription and
     * wordsDescription. The page gets id "0" and kind 1 and is added to the description before it
     * is filled.
     */
    private void addKaraokeLayer() {
        LayoutPage layoutPage = new LayoutPage();
        layoutPage.setId("0");
        layoutPage.setPage(document.getCurrentPage());
        layoutPage.setRenderer(document.getSettings());
        layoutPage.setKind(1);

        ((LEKaraokeDescription) this.description).addPage(layoutPage);

        // Works on a new Rect built from the PDF rect, so the origin can be moved to 0,0 for page
        // use.
        Constants.Rect pdfRect = new Constants.Rect(_pdfRect);
        pdfRect.origin.x = 0;
        pdfRect.origin.y = 0;

        // use the taller of this element and the PDF as page height
        pdfRect.size.height = Math.max(this.getRect().size.height, pdfRect.size.height);
        // The page height is the larger of the two heights. With a PDF height of 800 and an
        // element height of 1000, the page height is 1000 and the width comes from the PDF.
        layoutPage.setSize(pdfRect.size.copy());
        layoutPage.addLayoutElement(_pdfDescription);
        // The words layer covers the whole page, starting at 0,0 with the page's width and height.
        wordsDescription.setFrame(new Constants.Rect(0.0, 0.0, layoutPage.getSize().width, layoutPage.getSize().height), layoutPage
                .getSize().copy());
        wordsDescription.setHighlightDetails(highlightDetails);
        layoutPage.addLayoutElement(wordsDescription);
    }

    /**
     * Forwards the text to any open child, then appends it to the local buffer.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (childParser != null) {
            childParser.characters(ch, start, length);
        }
        // Appended whatever the section, and never read or cleared by the karaoke logic here.
        this.text.append(ch, start, length);
    }

}
