package com.android.volley;

import com.android.volley.toolbox.BasicNetwork;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Stand-in for Volley's obfuscated network dispatcher (com.android.volley.c, not served): the
 * served {@link NetworkDispatcher}, processing each request under the read side of the lock that
 * d.java shares between its network dispatchers.
 */
public class c extends NetworkDispatcher {

    private final ReentrantReadWriteLock lock;

    public c(BlockingQueue<Request<?>> queue, BasicNetwork network, Cache cache, ResponseDelivery delivery, ReentrantReadWriteLock lock) {
        super(queue, network, cache, delivery);
        this.lock = lock;
    }

    @Override
    void processRequest(Request<?> request) {
        lock.readLock().lock();
        try {
            super.processRequest(request);
        } finally {
            lock.readLock().unlock();
        }
    }
}
