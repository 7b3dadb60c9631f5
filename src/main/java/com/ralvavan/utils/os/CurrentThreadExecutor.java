package com.ralvavan.utils.os;

/**
 * Runs each task at once, on the calling thread.
 */
public class CurrentThreadExecutor implements IExecutor {

    @Override
    public void execute(Runnable runnable) {
        runnable.run();
    }
}
