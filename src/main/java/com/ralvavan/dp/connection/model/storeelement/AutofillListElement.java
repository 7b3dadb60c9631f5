/*
 * List element settings: whether the list autofills, a minimum element count, a see-all button
 * flag and a label. Each is read from the element map after the base fields are parsed.
 */
package com.ralvavan.dp.connection.model.storeelement;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

public class AutofillListElement extends StoreElementInfo{

    private boolean autofill;
    private int minNumberOfElements;
    private boolean hasSeeAllButton;
    private String label;

    public AutofillListElement(Context context, Map<String, Object> jsonStoreElementInfo) {

        super(context, jsonStoreElementInfo);

        if (jsonStoreElementInfo != null) {

            autofill = CollectionsUtils.optBooleanFromMap(jsonStoreElementInfo, "autofill", false);
            // Falls back to 10 when the key is missing; with a null map the field stays 0 instead.
            minNumberOfElements = CollectionsUtils.optIntFromMap(jsonStoreElementInfo, "minNumberOfElements", 10);
            // Defaults to true, unlike most flags here, yet a null map still leaves it false.
            hasSeeAllButton = CollectionsUtils.optBooleanFromMap(jsonStoreElementInfo, "hasSeeAllButton", true);
            label = CollectionsUtils.optStringFromMap(jsonStoreElementInfo, "label", "");
        }
    }

    public boolean hasSeeAllButton() {
        return hasSeeAllButton;
    }

    public int getMinNumberOfElements() {
        return minNumberOfElements;
    }

    public boolean isAutofill() {
        return autofill;
    }

    public String getLabel() {
        return label;
    }
}
