/*
 * Wraps a kiosk Title as store element metadata. Only the identifier, badge, url and position come
 * from the wrapped data. The element is always shown, has the type TITLE and a count of zero, and
 * is neither enabled, highlighted nor featured. Every other getter returns null.
 */
package com.ralvavan.storekit.data;

import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.interfaces.ElementMetaInterface;
import com.ralvavan.storekit.entity.types.ElementType;
import com.ralvavan.storekit.entity.types.LayoutType;
import com.ralvavan.storekit.entity.types.LinkTarget;

import java.util.List;

public class CatalogItem implements ElementMetaInterface {

    private final Title item;
    private final int index;

    public CatalogItem(Title item, int index) {
        this.item = item;
        this.index = index;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isShown() {
        return true;
    }

    @Override
    public String getBadge() {
        // The badge carries the title's name, while getTitle below returns null.
        return item.getName();
    }

    @Override
    public String getIdentifier() {
        return item.getId();
    }

    @Override
    public ElementType getType() {
        return ElementType.TITLE;
    }

    @Override
    public String getUrl() {
        // The url is the title id, the same value that getIdentifier returns.
        return item.getId();
    }

    @Override
    public List<String> getTags() {
        // Callers must handle null here and in the other null-returning getters, because no empty
        // list or default is substituted.
        return null;
    }

    @Override
    public LinkTarget getTarget() {
        return null;
    }

    @Override
    public int getPosition() {
        // The position is the index given at construction and is not taken from the title.
        return index;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isHighlighted() {
        return false;
    }

    @Override
    public boolean isFeatured() {
        return false;
    }

    @Override
    public LayoutType getLayout() {
        return null;
    }

    @Override
    public List<String> getMediaUrls() {
        return null;
    }

    @Override
    public StoreElement.Size getStyle() {
        return null;
    }

    @Nullable
    @Override
    public StoreModel getStoreModel() {
        return null;
    }
}
