/*
 * Adds nothing to NamedListCallback; it forms the content part of CompositeCallback.
 */
package com.ralvavan.dp.connection.listener.publication;

public interface ContentCallbacks extends NamedListCallback {}
