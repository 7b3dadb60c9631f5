/*
 * Event for an action run on a layout element: code 1055, the location, the element description
 * and the action description, whose type name is added to the properties under "action".
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

import java.util.Map;

class AveActionEventImpl extends LayoutElementEventImpl implements ReaderModel.ActionProvider {
    AveActionDescription action;

    AveActionEventImpl(@NonNull Location location, @NonNull LayoutElementDescription renderable, AveActionDescription action) {
        super(1055, location, renderable);
        this.action = action;
    }

    @NonNull
    @Override
    public AveActionDescription getAction() {
        return action;
    }

    @Override
    public Map<String, Object> getProperties() {
        final Map<String, Object> map = super.getProperties();
        // Reads the action's type name, so action must be non-null whenever properties are built.
        map.put("action", this.action.getTypeName());
        return map;
    }
}
