/*
 * Adds to the banner entity a persisted string of child element ids and two in-memory lists, one
 * of ids and one of child elements, filled through setters. Only the id string is stored, and only
 * it joins the banner fields in equality.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.ExtendedElementInterface;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractContainerElement extends BannerElement implements ExtendedElementInterface {

    @DatabaseField(columnName = "elementIds")
    protected String _elementIDsString;
    /**
     * Not mapped to a column, so it stays null after loading until setElementIdList is called.
     */
    protected List<String> elementIdList;

    protected List<StoreElement> elements;

    public String getElementIds() {
        return _elementIDsString;
    }

    public void setElementIdsString(String _elementIDsString) {
        this._elementIDsString = _elementIDsString;
    }

    public List<String> getElementIdList() {
        return elementIdList;
    }

    public void setElementIdList(List<String> elementIdList) {
        this.elementIdList = elementIdList;
    }


    public void setElements(List<StoreElement> elements) {
        this.elements = elements;
    }

    /**
     * Creates an empty list on first access, even after setElements(null), so callers can add to
     * the returned list directly.
     */
    public List<StoreElement> getElements() {
        if (elements == null) elements = new ArrayList<>();
        return elements;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AbstractContainerElement that = (AbstractContainerElement) o;

        return !(_elementIDsString != null ? !_elementIDsString.equals(that._elementIDsString) : that._elementIDsString != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_elementIDsString != null ? _elementIDsString.hashCode() : 0);
        return result;
    }
}
