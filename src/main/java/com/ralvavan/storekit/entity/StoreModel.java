/*
 * Describes a persisted store model, keyed by its id column, that holds display data, a locale and
 * flags, plus an in-memory list of its elements. setElements stores the list and builds a second
 * list of the same elements typed by their interface. getElements and getElementInterfaces hand
 * back these lists without copying them. Identity for equals and hashCode rests only on id, key
 * and locale.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "StoreModel")
public final class StoreModel implements Serializable {

    @DatabaseField(columnName = "id", index = true, id = true)
    private String _storeModelId;

    @DatabaseField(columnName = "key", index = true)
    private String _key;


    @DatabaseField(columnName = "displayName")
    private String _displayName;

    @DatabaseField(columnName = "isDefault")
    private boolean _isDefault;

    @DatabaseField(columnName = "locale")
    private String _locale;

    @DatabaseField(columnName = "hasLocalisationsSwitch")
    private boolean _hasLocalisationsSwitch;


    /**
     * Neither element list is a database column. Both stay null until setElements is called.
     */
    private List<StoreElement> elements;

    private List<StoreElementInterface> elementInterfaces;

    public String getStoreModelId() {
        return _storeModelId;
    }

    public void setStoreModelId(String storeModelId) {
        _storeModelId = storeModelId;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public boolean isDefault() {
        return _isDefault;
    }

    public void setDefault(boolean aDefault) {
        _isDefault = aDefault;
    }

    public String getLocale() {
        return _locale;
    }

    public void setLocale(String locale) {
        _locale = locale;
    }

    public boolean isHasLocalisationsSwitch() {
        return _hasLocalisationsSwitch;
    }

    public void setHasLocalisationsSwitch(boolean hasLocalisationsSwitch) {
        _hasLocalisationsSwitch = hasLocalisationsSwitch;
    }

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        _key = key;
    }

    public List<StoreElement> getElements() {
        return elements;
    }

    public void setElements(List<StoreElement> elements) {
        this.elements = elements;

        // The copy is a snapshot. Elements added later to the list passed in show up in
        // getElements but not in getElementInterfaces.
        this.elementInterfaces = new ArrayList<>(this.elements);
    }

    public List<StoreElementInterface> getElementInterfaces() {
        return elementInterfaces;
    }

    @Override
    public String toString() {
        // Prints only the id, for example {StoreModel - storeModelId:abc}.
        return "{" +
                "StoreModel" +
                " - " +
                "storeModelId:" + _storeModelId +
                "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        StoreModel that = (StoreModel)o;

        // Each field is compared null-safely, so two null ids count as equal. Display name, the
        // default flag, the localisation switch and the elements are ignored.
        if (_storeModelId != null ? !_storeModelId.equals(that._storeModelId) : that._storeModelId != null)
            return false;

        if (_key != null ? !_key.equals(that._key) : that._key != null)
            return false;

        return _locale != null ? _locale.equals(that._locale) : that._locale == null;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, with 0 standing in for any null field, so equal
        // models hash alike.
        int result = _storeModelId != null ? _storeModelId.hashCode() : 0;
        result = 31 * result + (_key != null ? _key.hashCode() : 0);
        result = 31 * result + (_locale != null ? _locale.hashCode() : 0);
        return result;
    }
}
