/*
 * Holds a string key together with a Constants.Point2 type, both fixed by the constructor.
 */
package com.ralvavan.dp.reader.model.layoutelements.attributes;

import com.ralvavan.dp.reader.model.Constants;

public class ElementKey {

    private String key;
    private Constants.Point2 type;

    public ElementKey(String key, Constants.Point2 type) {
        this.key = key;
        this.type = type;
    }
}
