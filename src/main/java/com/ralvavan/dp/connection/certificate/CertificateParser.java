/*
 * Reads a certificate XML stream with a pull parser into a PortalData, walking the parser's events
 * once from top to bottom. A certificate tag opens the data object. A config tag inside it opens a
 * PortalConfig, which collects the attributes of entry and item tags and its own text fields until
 * its end tag adds it to the data. Any other tag is read as a text field of the open config, or
 * else of the open data. The result is published through getCertificate only when the whole
 * document parses; any exception leaves it null.
 */
package com.ralvavan.dp.connection.certificate;

import android.util.Log;
import android.util.Xml;

import com.ralvavan.dp.connection.model.portal.PortalConfig;
import com.ralvavan.dp.connection.model.portal.PortalData;
import com.ralvavan.dp.connection.model.portal.PortalEntry;
import com.ralvavan.dp.connection.model.portal.PortalItem;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads an application certificate (an XML document) into a {@link PortalData}. The values are
 * kept as they stand in the file, still encoded; PortalData.decodeFields decodes them.
 *
 * <pre>
 * &lt;certificate&gt;
 *   &lt;portalName/&gt; &lt;clientId/&gt; &lt;coreUrl/&gt; &lt;mediaUrl/&gt; &lt;kyashuUrl/&gt;
 *   &lt;locale/&gt; &lt;bundleId/&gt; &lt;catalogName/&gt; &lt;catalogKey/&gt;
 *   &lt;config&gt;
 *     &lt;title/&gt; &lt;description/&gt; &lt;icon/&gt;
 *     &lt;entry name="" value=""/&gt; &lt;item name="" value=""/&gt;
 *   &lt;/config&gt;
 * &lt;/certificate&gt;
 * </pre>
 */
public class CertificateParser {

    /**
     * Result of the last parse call: null before any parse, after a failure, or when the document
     * has no certificate tag.
     */
    private PortalData certificate;

    /**
     * Parses the stream; on a malformed document the certificate stays null.
     */
    public void parse(InputStream stream) {
        // Reset first so that a failed parse never leaves the result of an earlier stream visible.
        certificate = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");

            // data and config are the open elements; config is non-null only between a config
            // start tag and its end tag, and that decides whether a text tag becomes a config
            // field or a data field.
            PortalData data = null;
            PortalConfig config = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("certificate".equals(name)) {
                        // A second certificate tag replaces the data built so far with a new empty
                        // one.
                        data = new PortalData();
                    } else if (data != null && "config".equals(name)) {
                        config = new PortalConfig();
                    } else if (config != null && "entry".equals(name)) {
                        PortalEntry entry = new PortalEntry();
                        entry.setName(attribute(parser, "name"));
                        entry.setValue(attribute(parser, "value"));
                        config.addEntry(entry);
                    } else if (config != null && "item".equals(name)) {
                        PortalItem item = new PortalItem();
                        item.setName(attribute(parser, "name"));
                        item.setValue(attribute(parser, "value"));
                        config.addItem(item);
                    } else if (config != null) {
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the following next call moves past it; a tag here that has child
                        // elements makes nextText throw, which ends the parse in the catch below.
                        setConfigField(config, name, parser.nextText().trim());
                    } else if (data != null) {
                        setDataField(data, name, parser.nextText().trim());
                    }
                } else if (event == XmlPullParser.END_TAG && "config".equals(parser.getName())
                        && data != null && config != null) {
                    data.addConfig(config);
                    config = null;
                }
                event = parser.next();
            }
            // Reached only at END_DOCUMENT without an exception.
            certificate = data;
        } catch (Exception e) {
            Log.e("CertificateParser", "Unreadable certificate", e);
        }
    }

    public PortalData getCertificate() {
        return certificate;
    }

    /**
     * A missing attribute becomes an empty string, never null, so every entry and item gets a
     * non-null name and value.
     */
    private static String attribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? "" : value;
    }

    /**
     * Tags other than title, description and icon inside a config have their text consumed and
     * ignored.
     */
    private static void setConfigField(PortalConfig config, String name, String value) {
        if ("title".equals(name)) {
            config.setTitle(value);
        } else if ("description".equals(name)) {
            config.setDescription(value);
        } else if ("icon".equals(name)) {
            config.setIcon(value);
        }
    }

    /**
     * Unknown top-level tags fall to default and are dropped; a repeated tag overwrites the
     * earlier value.
     */
    private static void setDataField(PortalData data, String name, String value) {
        switch (name) {
            case "portalName":
                data.setPortalName(value);
                break;
            case "clientId":
                data.setClientId(value);
                break;
            case "coreUrl":
                data.setCoreUrl(value);
                break;
            case "mediaUrl":
                data.setMediaUrl(value);
                break;
            case "kyashuUrl":
                data.setKyashuUrl(value);
                break;
            case "locale":
                data.setLocale(value);
                break;
            case "bundleId":
                data.setBundleId(value);
                break;
            case "catalogName":
                data.setCatalogName(value);
                break;
            case "catalogKey":
                data.setCatalogKey(value);
                break;
            default:
                break;
        }
    }
}
