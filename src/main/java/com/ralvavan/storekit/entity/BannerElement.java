/*
 * Maps a banner element to its own table, adding a parallax flag, a parallax id string and
 * parallax markup to the base element columns. The interface accessors expose these values under
 * other names: isActive reads the parallax flag, getSubtitle the parallax markup, and getLabels an
 * item list kept only in memory.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.ElementInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * Entity class handling a banner element, with active state and parallax element
 */
@DatabaseTable(tableName = "StoreElementBanner")
public class BannerElement extends StoreElement implements ElementInterface {

    @DatabaseField(columnName = "hasParallax")
    protected boolean _hasParallax;
    @DatabaseField(columnName = "parallaxElementIds")
    protected String _parallaxElementIdsString;
    @DatabaseField(columnName = "parallaxElementHtml")
    protected String _parallaxElementHtml;

    /**
     * Not persisted, yet compared in equals and hashed, so two loaded banners can differ only by
     * the items set on them afterward.
     */
    private List<String> items;

    @Override
    public boolean isActive() {
        return _hasParallax;
    }

    public void setHasParallax(boolean hasParallax) {
        this._hasParallax = hasParallax;
    }

    public String getParallaxElementIdsString() {
        return _parallaxElementIdsString;
    }

    public void setParallaxElementIdsString(String parallaxElementIdsString) {
        this._parallaxElementIdsString = parallaxElementIdsString;
    }


    @Override
    public List<String> getLabels() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    @Override
    public String getSubtitle() {
        return _parallaxElementHtml;
    }

    public void setParallaxElementHtml(String parallaxElementHtml) {
        this._parallaxElementHtml = parallaxElementHtml;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BannerElement that = (BannerElement) o;

        // Runs only after super.equals has matched the shared element columns; the getClass check
        // means a subclass instance never equals a plain banner.
        if (_hasParallax != that._hasParallax) return false;
        if (items != null ? !items.equals(that.items) : that.items != null) return false;
        if (_parallaxElementIdsString != null ? !_parallaxElementIdsString.equals(that._parallaxElementIdsString) : that._parallaxElementIdsString != null)
            return false;
        return !(_parallaxElementHtml != null ? !_parallaxElementHtml.equals(that._parallaxElementHtml) : that._parallaxElementHtml != null);

    }

    @Override
    public int hashCode() {
        // Starts from the base hash and folds in the same fields equals compares with the
        // multiplier 31, so equal banners hash alike.
        int result = super.hashCode();
        result = 31 * result + (items != null ? items.hashCode() : 0);
        result = 31 * result + (_hasParallax ? 1 : 0);
        result = 31 * result + (_parallaxElementIdsString != null ? _parallaxElementIdsString.hashCode() : 0);
        result = 31 * result + (_parallaxElementHtml != null ? _parallaxElementHtml.hashCode() : 0);
        return result;
    }
}
