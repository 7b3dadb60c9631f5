/*
 * Lets a nested SAX handler reach the handler that created it.
 */
package com.ralvavan.dp.reader.parser;

public interface ParentHandler {
	public ParentHandler getParent();
}
