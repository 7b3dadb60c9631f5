package com.ralvavan.framework.utils.crash;

import android.content.Context;
import android.util.Log;

/**
 * Logs every uncaught exception of the application, with the thread it killed, before handing it
 * on to the handler that was in place (the system's, or a crash reporting library's).
 */
public class CrashReporter
{
    private static boolean initialized;

    /**
     * Installs the handler once; later calls do nothing.
     */
    public static synchronized void init(Context context)
    {
        if (initialized)
        {
            return;
        }
        initialized = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable)
            {
                Log.e("CrashReporter", "Uncaught exception in thread " + thread.getName(), throwable);
                if (previous != null)
                {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
