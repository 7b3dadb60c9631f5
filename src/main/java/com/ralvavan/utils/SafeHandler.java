package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

/**
 * One access point to the main (UI) thread: handlers bound to the main looper, posting, and
 * posting while the calling thread waits for the runnable to have run.
 *
 * Handlers made by createHandler log an exception thrown by a message instead of letting it end
 * the application.
 */
public class SafeHandler {

    private static final String TAG = "SafeHandler";

    private static SafeHandler instance;

    private final Handler handler;

    private SafeHandler() {
        handler = createHandler();
    }

    public static synchronized SafeHandler getInstance() {
        if (instance == null) {
            instance = new SafeHandler();
        }
        return instance;
    }

    /**
     * @return a new handler on the main looper that logs the exceptions of its messages
     */
    public Handler createHandler() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                try {
                    super.dispatchMessage(msg);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Exception in a posted message", e);
                }
            }
        };
    }

    /**
     * @return a new plain handler on the main looper
     */
    public Handler createUIHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Runs the runnable later on the main thread.
     */
    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    /**
     * Runs the runnable on the main thread and returns once it has run: at once when called on
     * the main thread, otherwise posted while the calling thread waits.
     */
    public void postAndWait(final Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Same as postAndWait: the UI thread is the main thread.
     */
    public void postAndWaitInUI(Runnable runnable) {
        postAndWait(runnable);
    }
}
