/*
 * Maps a list element to its own table with a limit flag, a limit value, a label and a see-all
 * flag, exposed through the meta interface as getCount, getBadge and isShown. The limit flag is
 * written only through its setter and read only by equals and hashCode.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.ElementMetaInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity class list element
 */
@DatabaseTable(tableName = "StoreElementList")
public class ListElement extends StoreElement implements ElementMetaInterface {

    @DatabaseField(columnName = "hasLimit")
    private boolean _hasLimit;
    @DatabaseField(columnName = "limit")
    private int _limit;
    @DatabaseField(columnName = "label")
    private String _label;
    @DatabaseField(columnName = "hasSeeAllButton")
    private boolean _hasSeeAllButton;

    public void setHasLimit(boolean hasLimit) {
        this._hasLimit = hasLimit;
    }

    @Override
    public int getCount() {
        // Returns the stored limit whatever the limit flag holds, so a value is reported even when
        // the flag is false.
        return _limit;
    }

    public void setLimit(int limit) {
        this._limit = limit;
    }

    @Override
    public String getBadge() {
        return _label;
    }

    public void setLabel(String label) {
        this._label = label;
    }

    @Override
    public boolean isShown() {
        return _hasSeeAllButton;
    }

    public void setHasSeeAllButton(boolean hasSeeAllButton) {
        this._hasSeeAllButton = hasSeeAllButton;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ListElement that = (ListElement) o;

        // Each of the four list fields must match once the base fields agree, with two null labels
        // treated as equal.
        if (_limit != that._limit) return false;
        if (_hasLimit != that._hasLimit) return false;
        if (_hasSeeAllButton != that._hasSeeAllButton) return false;
        return !(_label != null ? !_label.equals(that._label) : that._label != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_label != null ? _label.hashCode() : 0);
        result = 31 * result + _limit;
        result = 31 * result + (_hasLimit ? 1 : 0);
        result = 31 * result + (_hasSeeAllButton ? 1 : 0);
        return result;
    }
}
