package com.ralvavan.dp.reader.sdk;

/** An object whose lifecycle is managed by its owner. */
public interface Releasable {

    /** Called when managed objects should be disposed. */
    void release();

}
