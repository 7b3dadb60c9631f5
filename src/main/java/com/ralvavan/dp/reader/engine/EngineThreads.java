package com.ralvavan.dp.reader.engine;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background threads shared by the reader's tasks (search, thumbnails, progress).
 */
public final class EngineThreads {

    private static final AtomicInteger count = new AtomicInteger();

    private static final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ReaderEngine-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private EngineThreads() {
    }

    /**
     * @return the executor on which the reader's tasks run.
     */
    public static Executor getExecutor() {
        return executor;
    }
}
