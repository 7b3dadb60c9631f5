/*
 * Reads parallax content for an element from a "parallaxedElement" sub-map, whose "type" decides
 * whether "value" is kept as image data or as HTML. After parsing, unused values are set to empty
 * so the getters don't return null when a map was given.
 */
package com.ralvavan.dp.connection.model.storeelement;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParallaxInfo extends StoreElementInfo {

    private boolean parallax;

    private List<String> imageValues;

    private String htmlValue;

    private String imageValue;

    @SuppressWarnings("unchecked")
    public ParallaxInfo(Context context, Map<String, Object> jsonStoreElement) {

        super(context, jsonStoreElement);

        if (jsonStoreElement != null) {

            parallax = CollectionsUtils.optBooleanFromMap(jsonStoreElement, "hasParallax", false);

            HashMap<String, Object> optHashMapFromMap = CollectionsUtils.optHashMapFromMap(jsonStoreElement, "parallaxedElement", new HashMap<String, Object>());

            // Any non-empty sub-map turns parallax on below, even if "hasParallax" was false.
            if (!optHashMapFromMap.isEmpty()) {

                String type = CollectionsUtils.optStringFromMap(optHashMapFromMap, "type", "");
                if (type.equals("image")) {

                    // "value" is read both as a string list and as a single string, and both
                    // readings are stored for the two image getters.
                    imageValues = CollectionsUtils.optStringListFromMap(optHashMapFromMap, "value", new ArrayList<String>());
                    imageValue = CollectionsUtils.optStringFromMap(optHashMapFromMap, "value", "");
                }

                if (type.equals("text/html")) {

                    htmlValue = CollectionsUtils.optStringFromMap(optHashMapFromMap, "value", "");
                }

                parallax = true;
            }

            // Example: with type "text/html", imageValues is still null here, so it becomes an
            // empty list and imageValue becomes ""; htmlValue keeps the parsed value.
            if (imageValues == null) {

                imageValues = new ArrayList<>();
                imageValue = "";
            }

            if (htmlValue == null) {

                htmlValue = "";
            }
        }
    }

    public boolean isParallax() {
        return parallax;
    }

    public List<String> getImageValues() {
        return imageValues;
    }

    public String getHtmlValue() {
        return htmlValue;
    }

    public String getImageValue() {
        return imageValue;
    }
}
