package com.ralvavan.dp.reader.engine.navigation;

/**
 * The side from which a pager page is entered or left. Pages get it when they are attached and
 * detached, so that they can prepare what shows first on that side.
 */
public enum PagerPreloadListener {
    NONE,
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
}
