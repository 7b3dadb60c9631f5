/*
 * Maps a card element to its own table with one extra label column, which getLink returns.
 * Equality and hashing add that label to the base element fields, and two null labels count as
 * equal.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.LinkInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity class link element
 */
@DatabaseTable(tableName = "StoreElementCard")
public class CardElement extends StoreElement implements LinkInterface {

    @DatabaseField(columnName = "label")
    private String _label;

    @Override
    public String getLink() {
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

        CardElement that = (CardElement) o;

        return !(_label != null ? !_label.equals(that._label) : that._label != null);

    }

    @Override
    public int hashCode() {
        // Follows the base class's 31-multiplier scheme, adding 0 for a null label.
        int result = super.hashCode();
        result = 31 * result + (_label != null ? _label.hashCode() : 0);
        return result;
    }
}
