/*
 * Base for user interface events. It adds a feature code to the type code and location, reports
 * the code through getDepth and writes its FeatureCodes.featureName name into the property map as
 * uiFeatureCode.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.FeatureCodes;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

import java.util.Map;

class UserInterfaceEventImpl extends ContainerEventImpl implements ReaderModel.DepthItem {

    /**
     * Code of the feature used by user
     */
    int uiFeatureCode;

    UserInterfaceEventImpl(int index, @NonNull Location target, Integer uiFeatureCode) {
        super(index, target);
        // Unboxing a null uiFeatureCode throws NullPointerException.
        this.uiFeatureCode = uiFeatureCode;
    }

    @Override
    public int getDepth() {
        return uiFeatureCode;
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> props = super.getProperties();
        props.put("uiFeatureCode", FeatureCodes.featureName(uiFeatureCode));
        return props;
    }
}
