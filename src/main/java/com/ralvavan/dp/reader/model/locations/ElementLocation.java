/*
 * A Location2 with type code 3 whose location text is the element ID. setLocationText and
 * setElementId write the same field, and getLocationText and getElementId read it, so the
 * factory's setLocationText call fills in the element ID. Both constructors leave the base
 * Location2 text null.
 */
package com.ralvavan.dp.reader.model.locations;

public class ElementLocation extends Location2 {

    private String elementId;

    @Deprecated
    public ElementLocation() {
        super(3);
    }

    @Deprecated
    public ElementLocation(String elementId) {
        super(3);
        setElementId(elementId);
    }

    @Override
    public void setLocationText(String locationText) {
        elementId = locationText;
    }

    @Override
    public String getLocationText() {
        return elementId;
    }

    /**
     * Gets the element ID.
     *
     * @return element ID
     */
    public String getElementId() {
        return elementId;
    }

    /**
     * Sets the element ID.
     *
     * @param value element ID
     */
    public void setElementId(String value) {
        elementId = value;
    }

    @Override
    public String toString() {
        return "ElementLocation [_elementID=" + elementId + "]";
    }

}
