/*
 * Callback with a single onComplete notification and no result value.
 */
package com.ralvavan.dp.reader;

public interface ReaderCallback {
    void onComplete();
}
