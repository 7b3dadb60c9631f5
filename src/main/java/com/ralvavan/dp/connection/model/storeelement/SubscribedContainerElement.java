/*
 * Container element with one extra flag, "hideSubscribed", which defaults to false. Render is
 * already forced to Container by the parent constructor.
 */
package com.ralvavan.dp.connection.model.storeelement;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

public class SubscribedContainerElement extends ContainerElement{

    private boolean hideSubscribed;

    public SubscribedContainerElement(Context context, Map<String, Object> jsonStoreElementInfo) {

        super(context, jsonStoreElementInfo);

        if (jsonStoreElementInfo != null) {

            // Read after super, so the base and container fields are already set; a null map
            // leaves the flag false.
            hideSubscribed = CollectionsUtils.optBooleanFromMap(jsonStoreElementInfo, "hideSubscribed", false);
        }
    }

    public boolean isHideSubscribed() {
        return hideSubscribed;
    }
}
