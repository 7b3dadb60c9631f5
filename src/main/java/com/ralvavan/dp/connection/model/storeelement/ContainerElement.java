/*
 * Base for elements that hold child elements; it forces the render type to Container, replacing
 * whatever "render" value the base constructor parsed.
 */
package com.ralvavan.dp.connection.model.storeelement;

import android.content.Context;

import java.util.List;
import java.util.Map;

public abstract class ContainerElement extends StoreElementInfo {

    /**
     * Not filled by the constructor; stays null until setElements is called.
     */
    protected List<StoreElementInfo> elements;

    public ContainerElement(Context context, Map<String, Object> jsonStoreElementInfo) {

        super(context, jsonStoreElementInfo);

        if (jsonStoreElementInfo != null) {

            render = RenderType.Container;
        }
    }

    public List<StoreElementInfo> getElements() {
        return elements;
    }

    public void setElements(List<StoreElementInfo> elements) {
        this.elements = elements;
    }
}
