/*
 * Marks a releasable source that listeners can subscribe to; declares no members.
 */
package com.ralvavan.dp.reader.sdk;

public interface ReaderObservable extends Releasable {
}
