package com.ralvavan.dp.connection.dispatch;

import android.os.Process;

import com.android.volley.k;
import com.ralvavan.dp.connection.LoginManager;

import java.util.concurrent.BlockingQueue;

/**
 * Thread between the cache dispatcher and the network dispatchers: takes each request that must go
 * to the network and hands it, in priority order, to the network queue (the emulating queue of the
 * request queue). The login manager is the one of the queue that started this thread.
 */
public class NetworkQueueDispatcher extends Thread {

    private final BlockingQueue<k<?>> source;
    private final BlockingQueue<k<?>> target;
    private final LoginManager loginManager;
    private volatile boolean quit = false;

    public NetworkQueueDispatcher(BlockingQueue<k<?>> source, BlockingQueue<k<?>> target,
                                  LoginManager loginManager) {
        this.source = source;
        this.target = target;
        this.loginManager = loginManager;
    }

    public void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            try {
                k<?> request = source.take();
                request.a("network-dispatch-take");
                target.put(request);
            } catch (InterruptedException e) {
                if (quit) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
