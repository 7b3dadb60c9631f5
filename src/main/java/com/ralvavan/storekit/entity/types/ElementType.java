/*
 * Element kinds. Each carries a fixed int code from 0 to 9, equal to its position in the
 * declaration, which getType returns.
 */
package com.ralvavan.storekit.entity.types;

public enum ElementType {
    UNKNOWN(0),
    STORE_MODEL(1),
    CATEGORY(2),
    FEATURED_ITEM(3),
    VIEW(4),
    VIDEO(5),
    HTML_WEB(6),
    TITLE(7),
    ISSUE(8),
    SUBSCRIPTION(9);

    private final int _type;

    ElementType(int type) {
        _type = type;
    }

    public int getType() {
        return _type;
    }
}
