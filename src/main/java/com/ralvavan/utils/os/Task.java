package com.ralvavan.utils.os;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A job on one piece of data: doInBackground runs on the executor's thread, then postExecute
 * (or onCancelled, for a cancelled task) runs on the main thread with its result.
 *
 * @param <Params> the type of the data, kept in _data
 * @param <Result> the type of the result of doInBackground
 */
public abstract class Task<Params, Result> implements Runnable {

    /** Used by execute(). */
    private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The data the task works on. */
    protected Params _data;

    private volatile boolean cancelled;

    private Thread worker;

    public Task(Params data) {
        this._data = data;
    }

    /**
     * The work, on the executor's thread.
     */
    public abstract Result doInBackground();

    /**
     * Receives the result on the main thread, when the task was not cancelled.
     */
    public void postExecute(Result result) {
    }

    /**
     * Runs on the main thread instead of postExecute when the task was cancelled.
     */
    public void onCancelled() {
    }

    /**
     * Runs the task on the calling thread; the result is then given on the main thread. A task
     * cancelled before it starts does no work.
     */
    @Override
    public void run() {
        Result result = null;
        if (!cancelled) {
            synchronized (this) {
                worker = Thread.currentThread();
            }
            try {
                result = doInBackground();
            } finally {
                synchronized (this) {
                    worker = null;
                }
            }
        }
        final Result finalResult = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    onCancelled();
                } else {
                    postExecute(finalResult);
                }
            }
        });
    }

    /**
     * Runs the task on a background thread of a shared pool.
     */
    public void execute() {
        DEFAULT_EXECUTOR.execute(this);
    }

    public void executeOnExecutor(IExecutor executor) {
        executor.execute(this);
    }

    public void executeOnExecutor(Executor executor) {
        executor.execute(this);
    }

    /**
     * Marks the task cancelled: a task not started yet does no work, and the result of a running
     * one is not given to postExecute. doInBackground may check isCancelled to stop early.
     */
    public synchronized void cancel() {
        cancelled = true;
    }

    /**
     * Cancels the task and also interrupts the work in progress.
     */
    public synchronized void cancelAll() {
        cancel();
        if (worker != null) {
            worker.interrupt();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
