package com.android.volley;

import com.android.volley.toolbox.BasicNetwork;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Stand-in for the network dispatcher of the app's own copy of Volley (not served): the
 * served {@link NetworkDispatcher}, processing each request under the read side of the lock that
 * SessionRequestQueue shares between its network dispatchers.
 */
public class LockingNetworkDispatcher extends NetworkDispatcher {

    private final ReentrantReadWriteLock lock;

    public LockingNetworkDispatcher(BlockingQueue<Request<?>> queue, BasicNetwork network, Cache cache, ResponseDelivery delivery, ReentrantReadWriteLock lock) {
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
