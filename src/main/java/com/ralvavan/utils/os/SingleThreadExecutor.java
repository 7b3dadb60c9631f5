package com.ralvavan.utils.os;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs its tasks one after the other, in the order given, on one background thread.
 */
public class SingleThreadExecutor implements IExecutor {

    private final ExecutorService service = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable runnable) {
        service.execute(runnable);
    }
}
