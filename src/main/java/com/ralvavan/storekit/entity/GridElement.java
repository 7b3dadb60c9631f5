/*
 * Maps a grid element to its own table with four settings columns, exposed through the settings
 * interface under other names: isCollapsible reads the see-all flag, getColumnCount the minimum
 * element count, isPaged the auto-fill flag and getSubtitle the label. Each setter writes its
 * field with no checks, so any int, including zero or a negative value, reaches getColumnCount
 * unchanged.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.ElementSettingsInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity class grid element
 */
@DatabaseTable(tableName = "StoreElementGrid")
public class GridElement extends StoreElement implements ElementSettingsInterface {

    @DatabaseField(columnName = "hasSeeAllButton")
    private boolean _hasSeeAllButton;
    @DatabaseField(columnName = "label")
    private String _label;
    @DatabaseField(columnName = "minNumberOfElements")
    private int _minNumberOfElements;
    @DatabaseField(columnName = "autoFill")
    private boolean _autoFill;

    @Override
    public boolean isCollapsible() {
        return _hasSeeAllButton;
    }

    public void setHasSeeAllButton(boolean hasSeeAllButton) {
        this._hasSeeAllButton = hasSeeAllButton;
    }

    @Override
    public int getColumnCount() {
        // Returns the stored minimum element count as it is, 0 when the setter was never called.
        return _minNumberOfElements;
    }

    public void setMinNumberOfElements(int minNumberOfElements) {
        this._minNumberOfElements = minNumberOfElements;
    }

    @Override
    public boolean isPaged() {
        return _autoFill;
    }

    public void setAutoFill(boolean autoFill) {
        this._autoFill = autoFill;
    }

    @Override
    public String getSubtitle() {
        return _label;
    }

    public void setLabel(String label) {
        this._label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        GridElement that = (GridElement) o;

        // All four grid fields must match once the base comparison passes; the label uses a
        // null-aware test, so two null labels count as equal.
        if (_hasSeeAllButton != that._hasSeeAllButton) return false;
        if (_minNumberOfElements != that._minNumberOfElements) return false;
        if (_autoFill != that._autoFill) return false;
        return !(_label != null ? !_label.equals(that._label) : that._label != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_label != null ? _label.hashCode() : 0);
        result = 31 * result + (_hasSeeAllButton ? 1 : 0);
        result = 31 * result + _minNumberOfElements;
        result = 31 * result + (_autoFill ? 1 : 0);
        return result;
    }
}
