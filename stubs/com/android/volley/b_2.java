package com.android.volley;

import java.util.concurrent.BlockingQueue;

/**
 * Stand-in for Volley's obfuscated cache dispatcher (com.android.volley.b_2, not served): the
 * served {@link CacheDispatcher}, taking from the cache queue and handing misses to the network
 * queue of d.java.
 */
public class b_2 extends CacheDispatcher {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public b_2(BlockingQueue<k<?>> cacheQueue, BlockingQueue<k<?>> networkQueue, a_2 cache, n delivery) {
        super((BlockingQueue) cacheQueue, (BlockingQueue) networkQueue, cache, delivery);
    }

    /** Stops the dispatcher. */
    public void a() {
        quit();
    }
}
