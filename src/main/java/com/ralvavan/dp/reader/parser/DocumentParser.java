/*
 * Common base for SAX parsers that turn a document file into an AVEDocument. parse opens the file
 * through InputStreamFactory and streams it into this handler. startDocument creates the
 * AVEDocument, and subclasses fill it from their element callbacks using helpers such as
 * parseTextStyle and addElement. The constructor loads every font file found in a `fonts` folder
 * next to the document; findFontFile matches style font names against those files. Parse problems
 * are logged through reportError, which prefers the locator position, and a failed parse returns
 * null.
 */
package com.ralvavan.dp.reader.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class DocumentParser extends DefaultHandler implements ParentHandler {
    protected AVEDocument document;
    protected boolean strict;
    private Locator locator;

    protected String fontsDirectory = null;
    /**
     * Maps a font file name, such as "Arial.ttf", to its loaded Typeface. It stays null when there
     * is no fonts folder.
     */
    protected HashMap<String, Typeface> fonts = null;
    protected String documentDirectory;
    private String filePath;
    protected Context context;
    protected ParserOptions options;

    /**
     * This handler is the root of the handler chain, so it has no parent.
     */
    @Override
    public com.ralvavan.dp.reader.parser.ParentHandler getParent() {
        return null;
    }

    public static class ParserOptions {
        public String fontName;
        public boolean ignoreFonts = false;
    }

    /**
     * The document directory is the parent of the given path, and fonts are looked up beneath it.
     * A null options value is replaced with defaults, so options is never null after construction.
     */
    public DocumentParser(Context context, String aveDocumentPath, ParserOptions options) {
        this.filePath = aveDocumentPath;
        File file = new File(aveDocumentPath);
        documentDirectory = file.getParent();
        this.context = context.getApplicationContext();
        this.options = options == null ? new ParserOptions() : options;
        loadFonts();
    }

    /**
     * Any file that fails to load as a Typeface is logged and skipped, so fonts may hold fewer
     * entries than the folder has files.
     */
    private void loadFonts() {
        fontsDirectory = documentDirectory + "/fonts/";
        File file = new File(fontsDirectory);
        if (!file.exists()) {
            fontsDirectory = null;
        } else {
            fonts = new HashMap<String, Typeface>();
            String[] fileList = file.list();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i] != null) {
                    try {
                        Typeface tf = Typeface.createFromFile(fontsDirectory + fileList[i]);
                        fonts.put(fileList[i], tf);
                    } catch (Exception e) {
                        Log.e("AveDocumentParser", "can not load font " + fontsDirectory + fileList[i]);
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Returns the full path of an exact match as soon as one is found. If there is none, it
     * returns the first loose match in HashMap iteration order. It returns "" when fonts is null
     * or nothing matches. The same file can be added to the loose list more than once, which does
     * no harm because only the first entry is used.
     */
    @SuppressLint("DefaultLocale")
    protected String findFontFile(String fontName) {

        if (fonts == null) {
            return "";
        }

        // Search for the exact font file by file name
        String bestMatchFontName = "";
        List<String> bestMatchLooseFontName = new ArrayList<String>();
        for (String fontFile : fonts.keySet()) {
            // The suffixes are removed wherever they occur in the name, not only at the end. For
            // example, "Myriad-Pro.otf" becomes "Myriad".
            String[] entryArray = {".ttf", ".otf", "-Pro", "-pro", ".ttc", ".pfb", ".pfm", ".dfont", ".pfa", ".afm"};
            String fontFileWithoutExtension = fontFile;
            for (String entry : entryArray) {
                fontFileWithoutExtension = fontFileWithoutExtension.replace(entry, "");
            }
            if (fontFileWithoutExtension.equalsIgnoreCase(fontName)) {
                return fontsDirectory + fontFile;
            } else if (fontFileWithoutExtension.toLowerCase().startsWith(fontName.toLowerCase())
                    || fontName.toLowerCase().startsWith(fontFileWithoutExtension.toLowerCase())) {
                bestMatchLooseFontName.add(fontFile);
            } else {
                // If the file name splits on spaces and any part appears in fontName, the file is
                // a loose match. For example, "Minion Pro.otf" matches "MinionPro-Regular" through
                // both "Minion" and "Pro", so the file is added twice.
                String[] fontNamePart = fontFileWithoutExtension.split(" ");
                for (String namePart : fontNamePart) {
                    if (fontName.toLowerCase().contains(namePart.toLowerCase())) {
                        bestMatchLooseFontName.add(fontFile);
                    }
                }
            }
        }

        if (bestMatchFontName.isEmpty() && !bestMatchLooseFontName.isEmpty()) {
            if (bestMatchLooseFontName.size() == 1) {
                bestMatchFontName = bestMatchLooseFontName.get(0);
                return fontsDirectory + bestMatchFontName;
            }

            bestMatchFontName = fontsDirectory + bestMatchLooseFontName.get(0);
        }

        return bestMatchFontName;
    }

    protected void parseTextStyle(Attributes attributes) {
        TextStyle textStyle = new TextStyle();
        textStyle.setName(attributes.getValue("name"));
        textStyle.setTextAlignment(attributes.getValue("textAlignment"));
        String textFontName = attributes.getValue("textFont");
        // When a style names no font, the matching runs against "Arial", but the style still
        // records the null textFontName.
        String matchingFontName = findFontFile(textFontName != null ? textFontName : "Arial");
        textStyle.setFont(textFontName, matchingFontName);
        textStyle.setTextColor(attributes.getValue("textColor"));
        if (attributes.getValue("lineSpacing") != null) {
            textStyle.setLineSpacing(Constants.parseFloat(attributes.getValue("lineSpacing")));
        }
        // When both lineSpacing and leading are present, leading is applied second, so its value
        // wins.
        if (attributes.getValue("leading") != null) {
            textStyle.setLineSpacing(Constants.parseFloat(attributes.getValue("leading")));
        }
        if (attributes.getValue("textSize") != null) {
            textStyle.setTextSize(Constants.parseFloat(attributes.getValue("textSize")));
        }
        if (attributes.getValue("kern") != null) {
            textStyle.setLetterSpacing(Constants.parseFloat(attributes.getValue("kern")));
        }
        // Styles are keyed by name, so a later style with the same name replaces the earlier one.
        document.getTextStyles().put(textStyle.getName(), textStyle);
    }

    /**
     * Returns null when the stream cannot be opened or the parse fails. The stream is closed in
     * every case.
     */
    public AVEDocument parse() {

        AVEDocument result = null;
        InputStream stream = null;

        try {
            stream = InputStreamFactory.getInstance().createInputStream(filePath);
            result = parseStream(stream);
        } catch (IOException e) {
            reportError(0, e);
        } finally {
            IOUtils.closeQuietly(stream);
        }

        return result;
    }

    private AVEDocument parseStream(InputStream stream) {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);

        try {
            // Any exception, including the one that DefaultHandler's fatalError throws, is logged
            // here and turns the result into null.
            spf.newSAXParser().parse(stream, this);

        } catch (Exception e) {
            reportError(0, e);
            e.printStackTrace();
            return null;
        }

        return document;
    }

    public abstract int getPageCount();

    public abstract int getPageHeight();

    public abstract Page getPage();

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // The document only exists once parsing has begun. Helpers that write into it, such as
        // addElement and parseTextStyle, must only run from the parse callbacks.
        document = new AVEDocument(documentDirectory);
    }

    /**
     * Anchors are keyed by their id, so a repeated id replaces the earlier anchor.
     */
    public void addElement(Anchor anchor) {
        document.getAnchors().put(anchor.getAnchorId(), anchor);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        super.setDocumentLocator(locator);
        this.locator = locator;
    }

    /**
     * Output an error message to the log
     *
     * @param errorLevel  The error level: 0 fatal, 1 recoverable, 2 warning
     * @param e           , the Exception object
     * @param systemId    , the name or URL of the document reporting this error
     * @param lineNumber  , the line number where this error is reported, or -1 if no line number is available
     * @param columnNumber , the column number where this error is reported, or -1 if no column number is available
     */

    void logError(int errorLevel, Exception e, String systemId, int lineNumber, int columnNumber) {

        StringBuilder message = new StringBuilder();
        switch (errorLevel) {
            case 1:
                message.append("Recoverable error");
                break;
            case 0:
                message.append("Fatal error");
                break;
            case 2:
                message.append("Warning");
                break;
        }
        message.append(" while parsing document : ");
        message.append(systemId);
        // A level outside 0 to 2 gets no prefix. The position is appended only when both line and
        // column are positive, so the -1 values from reportError leave it out.
        if (lineNumber > 0 && columnNumber > 0) {
            message.append(" line ");
            message.append(lineNumber);
            message.append(", column ");
            message.append(columnNumber);
        }
        Log.e("AVEDocumentParser", message.toString());
    }

    /**
     * Try to find the best way to report an error and call logError.
     */

    void reportError(int severity, Exception e) {
        //If we have a locator in the doc use the doc info
        if (locator != null)
            logError(severity, e, locator.getSystemId(), locator.getLineNumber(), locator.getColumnNumber());
            //Exception object contains the info
        else if (e instanceof SAXParseException) {
            SAXParseException e2 = (SAXParseException) e;
            logError(severity, e, e2.getSystemId(), e2.getLineNumber(), e2.getColumnNumber());
        }
        //Last resort, use file given to parser as parameter
        else logError(severity, e, filePath, -1, -1);
    }

    /**
     * Warnings and recoverable errors are only logged when experimental features are enabled.
     * Either way, parsing continues.
     */
    @Override
    public void warning(SAXParseException e) {
        if (ReaderConfig.experimentalFeatures)
            reportError(2, e);
    }

    @Override
    public void error(SAXParseException e) {
        if (ReaderConfig.experimentalFeatures)
            reportError(1, e);
    }

}
