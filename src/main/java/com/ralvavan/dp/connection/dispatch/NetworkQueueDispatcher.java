package com.ralvavan.dp.connection.dispatch;

import android.os.Process;

import com.android.volley.Request;
import com.ralvavan.dp.connection.LoginManager;
import com.ralvavan.dp.connection.request.SourceRequest;

import java.util.concurrent.BlockingQueue;

/**
 * Thread between the cache dispatcher and the network dispatchers: takes each request that must go
 * to the network, applies its source (a SourceRequest builds its URL and body from it, with the
 * session of the moment, when it leaves for the network) and hands it, in priority order, to the
 * network queue (the emulating queue of the request queue). The login manager is the one of the
 * queue that started this thread.
 */
public class NetworkQueueDispatcher extends Thread {

    private final BlockingQueue<Request<?>> source;
    private final BlockingQueue<Request<?>> target;
    private final LoginManager loginManager;
    private volatile boolean quit = false;

    public NetworkQueueDispatcher(BlockingQueue<Request<?>> source, BlockingQueue<Request<?>> target,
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
                Request<?> request = source.take();
                request.addMarker("network-dispatch-take");
                if (request instanceof SourceRequest && !((SourceRequest<?, ?>) request).isExecuted()) {
                    try {
                        ((SourceRequest<?, ?>) request).execute();
                    } catch (RuntimeException e) {
                        request.addMarker("source-failed: " + e);
                    }
                }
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
