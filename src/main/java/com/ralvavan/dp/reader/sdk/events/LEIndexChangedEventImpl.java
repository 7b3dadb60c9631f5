/*
 * Event for a layout element's index change: code 1053 with the location, the element description,
 * and the previous and new index, added to the properties as "prev" and "new".
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

import java.util.Map;

class LEIndexChangedEventImpl extends LayoutElementEventImpl implements ReaderModel.PageTarget {
    int previousIndex;
    int newIndex;
    LEIndexChangedEventImpl(@NonNull Location location, @NonNull LayoutElementDescription description, Integer prev, Integer cur) {
        super(1053, location, description);
        // Both Integers are unboxed, so a null index throws here.
        this.previousIndex = prev;
        this.newIndex = cur;
    }

    @Override
    public Map<String, Object> getProperties() {
        final Map<String, Object> map = super.getProperties();
        map.put("prev", this.previousIndex);
        map.put("new", this.newIndex);
        return map;
    }
}
