package com.ralvavan.dp.reader.engine.navigation;

/**
 * Told when a navigation (a move to the next or previous reading zone) has ended.
 */
public interface NavigationCallback {

    void onComplete();
}
