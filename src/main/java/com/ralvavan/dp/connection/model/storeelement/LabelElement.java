/*
 * Adds one text label to the base element, read from the "label" key with an empty-string
 * fallback; a null map leaves it null.
 */
package com.ralvavan.dp.connection.model.storeelement;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

public class LabelElement extends StoreElementInfo {

    private String label;

    public LabelElement(Context context, Map<String, Object> jsonStoreElementInfo) {

        super(context, jsonStoreElementInfo);

        if (jsonStoreElementInfo != null) {

            label = CollectionsUtils.optStringFromMap(jsonStoreElementInfo, "label", "");
        }
    }

    public String getLabel() {
        return label;
    }
}
