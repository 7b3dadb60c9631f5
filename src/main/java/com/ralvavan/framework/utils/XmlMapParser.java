/*
 * Reads an XML resource of item elements into a string map, with each item's name attribute as the
 * key and its text as the value. The loop walks pull-parser events, holds the current key between
 * the start and end tags, and stores the pair at the item's end tag. An item without a name, or
 * any exception while parsing, makes the whole result null. The parser is closed in every case.
 */
package com.ralvavan.framework.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class XmlMapParser {

    public static Map<String, String>  readStringMap(Context context, int uiElementsDescResId){
        XmlResourceParser parser = null;
        try {
            Map<String, String> map = new HashMap<String, String>();
            parser = context.getResources().getXml(uiElementsDescResId);

            String mapKey = null;
            String mapValue = null;

            int eventType = parser.getEventType();

            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_DOCUMENT) {
                    Log.d("Parsing", "start parsing ");
                } else if (eventType == XmlResourceParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("item")) {
                        mapKey = parser.getAttributeValue(null, "name");
                        if (mapKey == null) {
                            return null;
                        }
                    }
                } else if (eventType == XmlResourceParser.END_TAG) {
                    String name = parser.getName();
                    if (name.equals("item")) {
                        // An item with no text stores a null value, and a repeated name overwrites
                        // the earlier entry.
                        map.put(mapKey, mapValue);
                        mapKey = null;
                        mapValue = null;
                    }
                } else if (eventType == XmlResourceParser.TEXT) {
                    // Text outside an item is ignored because no key is held there.
                    if (mapKey != null)
                        mapValue = parser.getText();
                }
                eventType = parser.next();
            }

            return map;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        } finally {
            if (parser != null)
                parser.close();
        }
    }
}
