/*
 * Holds a key and a value string set at construction; only the value has a getter.
 */
package com.ralvavan.dp.reader.model.layoutelements.attributes;

public class NamedValue {

    private String key;
    private String value;

    public NamedValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
