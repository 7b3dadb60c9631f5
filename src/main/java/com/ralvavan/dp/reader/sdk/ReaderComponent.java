/*
 * Marks a reader service that can be released; adds nothing to Releasable.
 */
package com.ralvavan.dp.reader.sdk;

public interface ReaderComponent extends Releasable {
}
