/*
 * Base for events tied to one layout element. It keeps the element description alongside the type
 * code and location handled by its superclasses. It returns the description from
 * getElementDescription and adds the description's identifier to the property map under leID.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

import java.util.Map;

class LayoutElementEventImpl extends EngineEventImpl implements ReaderModel.LayoutProvider {

    /**
     * Associated layout element
     */
    LayoutElementDescription description;

    /**
     * Cotr.
     * @param index The event index
     * @param target The event target
     * @param targetLayout The associated layout element
     */
    LayoutElementEventImpl(int index, @NonNull Location target, @NonNull LayoutElementDescription targetLayout) {
        super(index, target);
        this.description = targetLayout;
    }

    @NonNull
    @Override
    public LayoutElementDescription getElementDescription() {
        return description;
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> props = super.getProperties();
        // description must be non-null here, because getIdentifier is called on it each time
        // properties are built.
        props.put("leID", description.getIdentifier());
        return props;
    }

}
