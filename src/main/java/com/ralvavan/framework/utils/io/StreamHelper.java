package com.ralvavan.framework.utils.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public class StreamHelper
{
    /**
     * Closes the stream, ignoring a null stream and any error.
     */
    public static void close(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException e)
            {
                // ignored
            }
        }
    }
}
