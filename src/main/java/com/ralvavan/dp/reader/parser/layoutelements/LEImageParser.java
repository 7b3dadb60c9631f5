/*
 * Turns the SAX events of an image or tile element into one LEImageDescription, which
 * getImageDescription creates lazily and which is then filled in place. startElement reads
 * attributes from the image or tile tag, from kenBurns and its startFrame and endFrame children,
 * and from content, fileSource and thumbSource; it also starts text capture for caption and
 * metadata tags. characters collects text into one shared buffer, and endElement copies that text
 * into the description and clears the mode flags. The flags inKenBurns, inAudioFiles, inData and
 * capturingText carry state from one callback to the next. While actionParser is set, only the
 * super calls run.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEImageParser extends LayoutElementParser {
    /**
     * Shared text buffer for every captured element. It is emptied when a capture tag opens and
     * read when that tag closes, so only one capture can be active at a time.
     */
    private StringBuilder text = new StringBuilder();

    /**
     * Read from the simpleCaption start tag but held until simpleCaption closes, when it is copied
     * into the description along with the caption text.
     */
    private boolean showCaption = false;

    /**
     * Also held until simpleCaption closes; when true, the caption text is stored as the tag as
     * well as the alt text.
     */
    private boolean captionFullScreen = false;

    /**
     * Set when a capture tag opens and cleared when it closes. endElement needs it to be true
     * before it stores any text.
     */
    private boolean capturingText = false;

    /**
     * True between the kenBurns start and end tags. While it is set, startElement handles only
     * startFrame and endFrame.
     */
    private boolean inKenBurns;

    /**
     * True between the audioFiles start and end tags. While it is set, startElement ignores every
     * tag inside, including image, fileSource and caption tags.
     */
    private boolean inAudioFiles = false;

    /**
     * True inside a data element. The title, author, description and date tags are captured only
     * while this is set.
     */
    private boolean inData = false;

    @Override
    public LayoutElementDescription createDescription() {
        // Returns the same lazily built instance that startElement fills, so calling it more than
        // once creates nothing new.
        return getImageDescription();
    }

    public LEImageParser(AVEDocument layout) {
        super(layout);
    }

    public LEImageDescription getImageDescription() {
        // The description is created on first use and given the document's current page at that
        // moment.
        if (this.description == null) {
            this.description = new LEImageDescription();
            ((LEImageDescription) this.description).setPage(document.getPage());
        }
        return (LEImageDescription) this.description;
    }

    @Override
    public boolean isDelegating() {
        // Returns false: this parser handles the image subtree itself instead of passing it on.
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
        super.startElement(uri, localName, qName, attrs);
        // While an action parser is active, these events belong to it, and this parser adds
        // nothing beyond the super call.
        if (this.actionParser == null) {
            if (this.inKenBurns) {
                // Each frame takes the first attribute family it finds, in the order x, then
                // relativeX, then contentX. Absolute and content coordinates go to the rect
                // setters, relative ones to the bounds setters.
                if (localName.contentEquals("startFrame")) {
                    // Absolute frame: x=10, y=20, width=100, height=50 gives the rect left 10, top
                    // 20, right 110, bottom 70.
                    if (attrs.getValue("x") != null) {
                        RectF rect = new RectF();
                        rect.left = Constants.parseFloat(attrs.getValue("x"));
                        rect.top = Constants.parseFloat(attrs.getValue("y"));
                        rect.right = rect.left + Constants.parseFloat(attrs.getValue("width"));
                        rect.bottom = rect.top + Constants.parseFloat(attrs.getValue("height"));

                        ((LEImageDescription) this.description).getKenBurns().setStartRect(rect);
                    }
                    else if (attrs.getValue("relativeX") != null) {
                        // The relative origin is negated. relativeX=0.2 with relativeWidth=1.5
                        // gives left -0.2 and right 1.3.
                        RectF rect = new RectF();
                        rect.left = -Constants.parseFloat(attrs.getValue("relativeX"));
                        rect.top = -Constants.parseFloat(attrs.getValue("relativeY"));
                        rect.right = rect.left + Constants.parseFloat(attrs.getValue("relativeWidth"));
                        rect.bottom = rect.top + Constants.parseFloat(attrs.getValue("relativeHeight"));

                        ((LEImageDescription) this.description).getKenBurns().setStartBounds(rect);
                    }
                    else if (attrs.getValue("contentX") != null) {
                        // Content coordinates are negated the same way as relative ones, but they
                        // are stored with setStartRect, the setter used for absolute coordinates.
                        RectF rect = new RectF();
                        rect.left = -Constants.parseFloat(attrs.getValue("contentX"));
                        rect.top = -Constants.parseFloat(attrs.getValue("contentY"));
                        rect.right = rect.left + Constants.parseFloat(attrs.getValue("contentWidth"));
                        rect.bottom = rect.top + Constants.parseFloat(attrs.getValue("contentHeight"));

                        ((LEImageDescription) this.description).getKenBurns().setStartRect(rect);
                    }
                } else if (localName.contentEquals("endFrame")) {
                    // Mirrors the startFrame branch, writing the end rect or end bounds of the
                    // same KenBurnsSettings.
                    if (attrs.getValue("x") != null) {
                        RectF rect = new RectF();
                        rect.left = Constants.parseFloat(attrs.getValue("x"));
                        rect.top = Constants.parseFloat(attrs.getValue("y"));
                        rect.right = rect.left + Constants.parseFloat(attrs.getValue("width"));
                        rect.bottom = rect.top + Constants.parseFloat(attrs.getValue("height"));

                        ((LEImageDescription) this.description).getKenBurns().setEndRect(rect);
                    }
                    else if (attrs.getValue("relativeX") != null) {
                        RectF rect = new RectF();
                        rect.left = -Constants.parseFloat(attrs.getValue("relativeX"));
                        rect.top = -Constants.parseFloat(attrs.getValue("relativeY"));
                        rect.right = rect.left + Constants.parseFloat(attrs.getValue("relativeWidth"));
                        rect.bottom = rect.top + Constants.parseFloat(attrs.getValue("relativeHeight"));

                        ((LEImageDescription) this.description).getKenBurns().setEndBounds(rect);
                    }
                    else if (attrs.getValue("contentX") != null) {
                        RectF rect = new RectF();
                        rect.left = -Constants.parseFloat(attrs.getValue("contentX"));
                        rect.top = -Constants.parseFloat(attrs.getValue("contentY"));
                        rect.right = rect.left + Constants.parseFloat(attrs.getValue("contentWidth"));
                        rect.bottom = rect.top + Constants.parseFloat(attrs.getValue("contentHeight"));

                        ((LEImageDescription) this.description).getKenBurns().setEndRect(rect);
                    }
                }
            } else if (!inAudioFiles) {
                // Image and tile share one attribute mapping. Each attribute is copied only when
                // present, so a missing attribute leaves the earlier value in place.
                if (localName.contentEquals("image") || localName.contentEquals("tile")) {
                    // The isButton attribute is stored through setCached. The other
                    // attribute-to-setter pairs below are also taken as written.
                    if (attrs.getValue("isButton") != null) {
                        ((LEImageDescription) this.description).setCached(Constants.parseBoolean(attrs.getValue("isButton")));
                    }

                    if (attrs.getValue("fullScreen") != null) {
                        ((LEImageDescription) this.description).setScaleToFit(Constants.parseBoolean(attrs.getValue("fullScreen")));
                    }
                    if (attrs.getValue("transparentInLayout") != null) {
                        ((LEImageDescription) this.description).setAnimated(Constants.parseBoolean(attrs.getValue("transparentInLayout")));
                    }
                    if (attrs.getValue("fileName") != null) {
                        ((LEImageDescription) this.description).setFile(document.getDocumentPath(), attrs.getValue("fileName"));
                    }
                    if (attrs.getValue("_displayName") != null) {
                        ((LEImageDescription) this.description).setDisplayName(attrs.getValue("_displayName"));
                    }
                    if (attrs.getValue("galleryScale") != null) {
                        ((LEImageDescription) this.description).setZoom(Constants.parseInt(attrs.getValue("galleryScale")));
                    }
                    // A colour string that cannot be parsed is logged and skipped, and parsing
                    // goes on. When the attribute is missing, only an image tag gets the fixed
                    // ARGB default; a tile keeps whatever it had.
                    if (attrs.getValue("cellBackgroundColor") != null) {
                        try {

                            ((LEImageDescription) this.description).setRotation(Color.parseColor(Constants.normalizeColor(attrs.getValue("cellBackgroundColor"))));
                        } catch (Exception e) {
                            Log.e("LEImageParser", "Problem color conversion : " + attrs.getValue("cellBackgroundColor"));
                            e.printStackTrace();
                        }
                    } else if (localName.contentEquals("image")) {
                        ((LEImageDescription) this.description).setRotation(Color.argb(150, 50, 50, 50));
                    }

                    // The panZoom value is stored through setMuted, and the isMuted check below
                    // reads that stored value.
                    if (attrs.getValue("panZoom") != null) {
                        boolean muted = Constants.parseBoolean(attrs.getValue("panZoom"));
                        ((LEImageDescription) this.description).setMuted(muted);
                    }

                    // The size and format attributes are read only when the description is already
                    // muted, either from panZoom on this tag or from an earlier tag.
                    if (((LEImageDescription) this.description).isMuted()) {
                        if (attrs.getValue("maxWidth") != null) {
                            ((LEImageDescription) this.description).setMaxSize((Constants.parseInt(attrs.getValue("maxWidth"))));
                        }

                        if (attrs.getValue("tileWidth") != null) {
                            ((LEImageDescription) this.description).setQuality((Constants.parseInt(attrs.getValue("tileWidth"))));
                        }

                        if (attrs.getValue("imageFormat") != null) {
                            ((LEImageDescription) this.description).setFormat(attrs.getValue("imageFormat"));
                        }

                        if (attrs.getValue("realImageFormat") != null) {
                            ((LEImageDescription) this.description).setThumbnailFormat(attrs.getValue("realImageFormat"));
                        }

                        if (attrs.getValue("realWidth") != null) {
                            ((LEImageDescription) this.description).setWidth(Constants.parseInt(attrs.getValue("realWidth")));
                        }

                        if (attrs.getValue("realHeight") != null) {
                            ((LEImageDescription) this.description).setHeight(Constants.parseInt(attrs.getValue("realHeight")));
                        }
                    }

                    // with a prefix, the file name is built from the prefix and the extension
                    if (attrs.getValue("prefix") != null) {
                        // Runs after fileName, so when prefix is present it replaces the file set
                        // above, and the display name becomes the format string.
                        String format = attrs.getValue("extension");
                        if (format == null) {
                            // no extension given: fall back to the thumbnail format
                            format = ((LEImageDescription) this.description).getThumbnailFormat();
                        }
                        ((LEImageDescription) this.description).setDisplayName(format);
                        ((LEImageDescription) this.description).setFile(document.getDocumentPath(),
                                attrs.getValue("prefix") + "." + format);
                    }
                } else if (localName.contentEquals("audioFiles")) {
                    // Only the end of audioFiles clears this flag, so everything nested in it is
                    // skipped until then.
                    this.inAudioFiles = true;
                } else if (localName.contentEquals("kenBurns")) {
                    // Each kenBurns element replaces any earlier KenBurnsSettings with a new one.
                    // Its frame children then write into this new instance.
                    this.inKenBurns = true;
                    ((LEImageDescription) this.description).setKenBurns(((LEImageDescription) this.description).new KenBurnsSettings());

                    ((LEImageDescription) this.description).getKenBurns().setStartScale(Constants.parseFloat(attrs.getValue("delay")));
                    ((LEImageDescription) this.description).getKenBurns().setDuration(
                            Constants.parseFloat(attrs.getValue("duration")));
                    // A curve value that is rejected only logs a message, so the fit mode and end
                    // scale below are still set.
                    try {
                        ((LEImageDescription) this.description).getKenBurns().setEasing(attrs.getValue("curve"));
                    } catch (IllegalArgumentException e) {
                        Log.i("ImageLEParse", "KenBurns setCurve() param was : " + attrs.getValue("curve"));
                        Log.w("ImageLEParse", "KenBurns setCurve() : " + e.toString());
                    }
                    ((LEImageDescription) this.description).getKenBurns().setFitModeName(
                            attrs.getValue("kenBurnsMode"));
                    ((LEImageDescription) this.description).getKenBurns().setEndScale(
                            Constants.parseFloat(attrs.getValue("amplitude")));
                } else if (localName.contentEquals("fileSource") && this.isAtDepthTwo()) {
                    ((LEImageDescription) this.description).setMainSource(this.createFileSource(attrs));
                } else if (localName.contentEquals("thumbSource")) {
                    ((LEImageDescription) this.description).setThumbnailSource(this.createFileSource(attrs));
                } else if (localName.contentEquals("content")) {
                    // Reads a relative content rect with its origin negated. A zero or negative
                    // width or height falls back to the unit rect (0, 0, 1, 1), so relativeWidth=0
                    // gives x=0, y=0, w=1, h=1.
                    String width = attrs.getValue("relativeWidth");
                    String height = attrs.getValue("relativeHeight");
                    float x = -Constants.parseFloat(attrs.getValue("relativeX"));
                    float y = -Constants.parseFloat(attrs.getValue("relativeY"));
                    float w = Constants.parseFloat(width);
                    float h = Constants.parseFloat(height);
                    if (w <= 0 || h <= 0) {
                        x = 0;
                        y = 0;
                        w = 1;
                        h = 1;
                    }
                    ((LEImageDescription) this.description).setRelativeContentRect(new Constants.Rect(x, y, w, h));
                } else if (localName.contentEquals("simpleCaption")) {
                    // Missing attributes are parsed with the fallback values false for showCaption
                    // and true for showCaptionFullScreen.
                    this.showCaption = Constants.parseBoolean(attrs.getValue("showCaption"), false);
                    this.captionFullScreen = Constants.parseBoolean(attrs.getValue("showCaptionFullScreen"), true);
                    // Clearing the buffer here drops any whitespace appended before this tag, so
                    // only the caption's own text is kept.
                    this.text.setLength(0);
                    this.capturingText = true;
                } else if (localName.contentEquals("data")) {
                    // Opens the metadata scope. The title, author, description and date tags below
                    // are captured only inside it.
                    this.inData = true;
                } else if (localName.contentEquals("title") && this.inData) {
                    this.text.setLength(0);
                    this.capturingText = true;
                } // metadata title
                else if (localName.contentEquals("author") && this.inData) {
                    this.text.setLength(0);
                    this.capturingText = true;
                } // metadata author
                else if (localName.contentEquals("description") && this.inData) {
                    this.text.setLength(0);
                    this.capturingText = true;
                } // metadata description
                else if (localName.contentEquals("date") && this.inData) {
                    this.text.setLength(0);
                    this.capturingText = true;
                } // metadata date
                else if (localName.contentEquals("htmlCaption")) {
                    // htmlCaption does not need inData, so it is captured wherever it appears
                    // outside audioFiles and kenBurns.
                    this.text.setLength(0);
                    this.capturingText = true;
                }
            }
        }
    }

    /**
     * Stores each captured text on the matching end tag. The simpleCaption, title, author,
     * description, date and htmlCaption branches all need capturingText, so a closing tag without
     * a matching capture start stores nothing.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // kenBurns and audioFiles are checked first, and their flags are cleared on the end tag
        // whatever else is going on.
        if (this.actionParser == null) {
            if (localName.contentEquals("kenBurns")) {
                this.inKenBurns = false;
            } else if (localName.contentEquals("audioFiles")) {
                this.inAudioFiles = false;
            }
            // <simpleCaption showCaption="true" showCaptionFullScreen="false">
            else if (localName.equals("simpleCaption") && this.capturingText) {
                ((LEImageDescription) this.description).setShowCaption(this.showCaption);
                ((LEImageDescription) this.description).setShowCaptionFullScreen(this.captionFullScreen);
                ((LEImageDescription) this.description).setAltText(this.text.toString());
                // With captionFullScreen true, which is also the value when the attribute is
                // missing, the same caption text is stored as the tag.
                if (this.captionFullScreen) {
                    ((LEImageDescription) this.description).setTag(this.text.toString());
                }
                this.capturingText = false;
            }
            else if (localName.equals("title") && this.capturingText && this.inData) {
                ((LEImageDescription) this.description).setCaption(this.text.toString());
                this.capturingText = false;
            } // metadata title
            else if (localName.equals("author") && this.capturingText && this.inData) {
                ((LEImageDescription) this.description).setCredit(this.text.toString());
                this.capturingText = false;
            } // metadata author
            else if (localName.equals("description") && this.capturingText && this.inData) {
                ((LEImageDescription) this.description).setOwner(this.text.toString());
                this.capturingText = false;
            } // metadata description (owner)
            else if (localName.equals("htmlCaption") && this.capturingText) {
                ((LEImageDescription) this.description).setTitle(this.text.toString());
                this.capturingText = false;
            } // metadata htmlCaption (title)
            else if (localName.equals("date") && this.capturingText && this.inData) {
                // The date text must match the pattern year/month/day, so "2020/01/31" works. Any
                // other text prints the stack trace, leaves the date unset and still ends the
                // capture.
                try {
                    ((LEImageDescription) this.description).setDate(new SimpleDateFormat("yyyy/MM/dd").parse(this.text
                            .toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                this.capturingText = false;
            } // metadata date
            else if (localName.equals("data") && this.inData) {
                // Closing data ends the metadata scope, so later title or date tags are no longer
                // captured.
                this.inData = false;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (this.actionParser == null) {
            // Text is appended all the time, not just during a capture. Clearing the buffer when a
            // capture tag opens is what keeps out stray text from between tags.
            this.text.append(ch, start, length);
        }
    }

}
