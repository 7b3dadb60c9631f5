package com.ralvavan.utils;

/**
 * Where a view that is shown and hidden with animations stands.
 */
public enum DisplayStateType {
    /** Being added: its show animation runs. */
    ADDING,
    /** Shown. */
    ADDED,
    /** Being removed: its hide animation runs. */
    REMOVING,
    /** Hidden. */
    REMOVED
}
