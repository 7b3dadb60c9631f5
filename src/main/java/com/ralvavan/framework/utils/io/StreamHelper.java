package com.ralvavan.framework.utils.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public class StreamHelper {

    /**
     * Closes the stream; a failure to close is dropped, so it can be called from a finally block.
     */
    public static void close(Closeable stream) {
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }
}
