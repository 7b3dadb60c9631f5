/*
 * Wraps a title, an arbitrary object and an int in the storekit Result type, adding no behavior.
 */
package com.ralvavan.afdptemplatenextgen.items;

import com.ralvavan.storekit.data.Result;

public class TemplateItem extends Result {

    public TemplateItem(String title, Object object, int value) {
        super(title, object, value);
    }
}
