/*
 * List element that can cap its item count. It reads a see-all flag, a limit switch, the limit
 * value and a label, with hasLimit and hasSeeAllButton defaulting to true.
 */
package com.ralvavan.dp.connection.model.storeelement;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

public class LimitedListElement extends StoreElementInfo {

    private boolean hasSeeAllButton;
    private boolean hasLimit;
    private int limit;
    private String label;

    public LimitedListElement(Context context, Map<String, Object> jsonStoreElementInfo) {

        super(context, jsonStoreElementInfo);

        if (jsonStoreElementInfo != null) {

            hasSeeAllButton = CollectionsUtils.optBooleanFromMap(jsonStoreElementInfo, "hasSeeAllButton", true);
            hasLimit = CollectionsUtils.optBooleanFromMap(jsonStoreElementInfo, "hasLimit", true);
            // Because hasLimit defaults to true and limit to 0, a map lacking both keys yields a
            // limit of 0 that is switched on.
            limit = CollectionsUtils.optIntFromMap(jsonStoreElementInfo, "limit", 0);
            label = CollectionsUtils.optStringFromMap(jsonStoreElementInfo, "label", "");
        }
    }

    public boolean isHasLimit() {
        return hasLimit;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isHasSeeAllButton() {
        return hasSeeAllButton;
    }

    public String getLabel() {
        return label;
    }
}
