/*
 * Declares an empty interface with no methods; setCallback on the end-of-reading view accepts it.
 */
package com.ralvavan.dp.reader.engine.endofreading;

public interface EndOfReadingCallback {
	
}
