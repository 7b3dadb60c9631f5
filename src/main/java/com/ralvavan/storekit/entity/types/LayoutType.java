/*
 * Layout kinds with int codes 0 to 6. The view factory compares incoming layout codes against
 * these.
 */
package com.ralvavan.storekit.entity.types;

public enum LayoutType {
    Card(0),
    Banner(1),
    List(2),
    Pager(3),
    Grid(4),
    Native(5),
    Container(6);

    private final int _type;

    LayoutType(int type) {
        _type = type;
    }

    public int getType() {
        return _type;
    }
}
