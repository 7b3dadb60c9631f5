/*
 * A SAX handler that collects the text of each language element inside a languages element into a
 * list and remembers the one marked default="true". parsed becomes true only when the closing
 * languages tag arrives, so callers should check isParsed before reading the results. If the
 * parser reports an empty localName, element names fall back to the qualified name.
 */
package com.ralvavan.dp.kioskwidgets.locale.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Default languages xml handler
 *
 */
public class LanguagesXmlHandler extends DefaultHandler {

    private boolean insideLanguages = false;
    private boolean insideLanguage = false;

    /**
     * Read from the attribute at a language start tag and reset at its end tag once it is used. A
     * missing attribute leaves it unchanged.
     */
    private boolean isDefault = false;

    private boolean parsed = false;

    private StringBuilder text = new StringBuilder();

    /**
     * Stays empty unless some language is marked default; if several are marked, the last one
     * wins.
     */
    private String defaultLanguage = "";

    private List<String> languages = new ArrayList<String>();

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public boolean isParsed() {
        return parsed;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        if (localName == null || localName.length() == 0) localName = name;

        if (localName.contentEquals("languages")) {
            insideLanguages = true;
        } else if (insideLanguages) {
            if (localName.contentEquals("language")) {
                insideLanguage = true;

                String defaultSetting = attributes.getValue("default");
                if (defaultSetting != null) {
                    isDefault = defaultSetting.equals("true");
                }

                // The buffer is cleared at each language start so earlier entries don't leak in.
                // characters may deliver one element's text in several chunks, hence the appends.
                text.setLength(0);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        if (localName == null || localName.length() == 0) localName = name;
        if (localName.contentEquals("languages")) {
            insideLanguages = false;
            parsed = true;
        } else if (insideLanguages) {
            if (localName.contentEquals("language")) {
                insideLanguage = false;
                // The text is stored untrimmed, so "<language> en </language>" yields " en " with
                // its spaces.
                String language = text.toString();
                languages.add(language);
                if (isDefault) {
                    defaultLanguage = language;
                    isDefault = false;
                }
            }
        }

    }

    @Override
    public void characters(char ch[], int start, int length) {
        if (insideLanguage) {
            text.append(ch, start, length);
        }
    }


}
