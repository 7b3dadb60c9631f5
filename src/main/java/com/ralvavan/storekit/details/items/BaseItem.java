/*
 * Root of the cell item hierarchy, holding an identifier plus the scale, sort order and view type
 * that ItemFactory copies in; equality and hashing depend only on the identifier and the exact
 * runtime class.
 */
package com.ralvavan.storekit.details.items;

public class BaseItem {

    protected String identifier;

    protected float scale;

    protected int sortOrder;

    protected int viewType;

    public BaseItem(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getViewType() {

        return viewType;
    }

    public void setViewType(int viewType) {

        this.viewType = viewType;
    }

    @Override
    public boolean equals(Object o) {
        // Two items of the same class whose identifiers are equal, or both null, are equal even
        // when their scale, sort order or view type differ.
        boolean result = true;

        if (this == o)
            result = true;
        else if (o == null || getClass() != o.getClass())
            result = false;
        else {
            BaseItem baseItem = (BaseItem) o;

            if (identifier != null ? !identifier.equals(baseItem.identifier) : baseItem.identifier != null)
                result = false;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // A null identifier hashes to 0, in line with equals treating two null identifiers as
        // equal.
        return identifier != null ? identifier.hashCode() : 0;
    }
}
