package com.ralvavan.dp.kioskwidgets.manager;

/**
 * Marker interface handed to a KioskListener by its manager
 */
public interface ContentMarker {

}
