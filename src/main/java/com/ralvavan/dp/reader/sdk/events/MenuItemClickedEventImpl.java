/*
 * Menu click event with type code 1031. It always passes feature code 1 to UserInterfaceEventImpl
 * and keeps the clicked menu item's type.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.FeatureCodes;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderModel;

import java.util.Map;

class MenuItemClickedEventImpl extends UserInterfaceEventImpl implements ReaderModel.CountProvider {

    /**
     * Type of menu item clicked
     */
    int menuItemType;

    MenuItemClickedEventImpl(@NonNull Location target, Integer menuItemType) {
        super(1031, target, 1);
        // Unboxing a null menuItemType throws NullPointerException.
        this.menuItemType = menuItemType;
    }

    @Override
    public int getCount() {
        return menuItemType;
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> props = super.getProperties();
        // The property map stores the name FeatureCodes.toolName gives for the code, not the raw
        // code that getCount returns.
        props.put("menuItemType", FeatureCodes.toolName(menuItemType));
        return props;
    }

}
