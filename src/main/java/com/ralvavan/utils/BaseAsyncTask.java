package com.ralvavan.utils;

import android.os.AsyncTask;

/**
 * An AsyncTask that can also be started on the shared thread pool, so it runs beside the other
 * tasks instead of waiting behind them.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Starts the task on AsyncTask's thread pool (execute runs the tasks one after the other).
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> submit(Params... params) {
        return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
