package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.android.volley.toolbox.BasicNetwork;
import com.ralvavan.dp.connection.LoginManager;
import com.ralvavan.dp.connection.dispatch.NetworkQueueDispatcher;

/**
 * A request dispatch queue with a thread pool of dispatchers.
 * 
 * Calling {@link #add(Request)} will enqueue the given request for dispatch,
 * either through the cache queue or through the network queue.
 */
public class d extends RequestQueue {

	/**
	 * Created when the class loads, so it binds to the Looper of the thread that first loads this
	 * class.
	 */
	private static final Handler p_2 = new Handler();

	/** Used for generating monotonically-increasing sequence numbers for requests. */
	private AtomicInteger a = new AtomicInteger();

	/** Lock shared with the network dispatchers. */
	private ReentrantReadWriteLock b = new ReentrantReadWriteLock();

	/**
	 * Requests on hold per cache key while a request with the same cache key is in flight.
	 */
	private final Map<String, Queue<Request<?>>> c = new HashMap<String, Queue<Request<?>>>();

	/** The cache key each request was queued with, which releases it when it finishes. */
	private final Map<Request<?>, String> q = new HashMap<Request<?>, String>();
	
	/**
	 * The set of all requests currently being processed by this queue. A request
	 * will be in this set if it is waiting in any queue or currently being processed by
	 * any dispatcher.
	 */
	private final Set<Request<?>> d = new HashSet<Request<?>>();

	/** The cache triage queue. */
	private final PriorityBlockingQueue<Request<?>> e = new PriorityBlockingQueue<Request<?>>();

	/** The emulated network simulation request queue. */
	private final EmulatingNetworkQueue f = new EmulatingNetworkQueue();

	/**
	 * Queue between the cache dispatcher and the network queue dispatcher; requests that skip the
	 * cache go here directly.
	 */
	private final PriorityBlockingQueue<Request<?>> n = new PriorityBlockingQueue<Request<?>>();

	/** Listeners notified when a request finishes. */
	private List<RequestFinishedListener> o = new ArrayList<RequestFinishedListener>();

	/** Network dispatchers, one per thread of the pool. */
	private LockingNetworkDispatcher[] k;

	private final BasicNetwork i;

	private final Cache h;
	
	private final LoginManager g;
	
	/** Used to post responses and errors back to the caller. */
	private final ResponseDelivery j;

	private NonHoldingCacheDispatcher l;
	private NetworkQueueDispatcher m;
	
	/**
	 * Creates the worker pool. Processing will not begin until start() is called.
	 *
	 * @param loginManager The login manager handed to the network queue dispatcher
	 * @param cache The cache used by the dispatchers
	 * @param network The network used by the network dispatchers
	 * @param threadPoolSize Number of network dispatcher threads to create
	 * @param delivery Used for posting responses and errors
	 */
	public d(LoginManager loginManager, Cache cache, BasicNetwork network, int threadPoolSize, ResponseDelivery delivery) {
		// The base class gets the same arguments; this class keeps its own copies for the
		// dispatchers it starts.
		super(cache, network, threadPoolSize, delivery);
		
		g = loginManager;
		h = cache;
		i = network;
		k = new LockingNetworkDispatcher[threadPoolSize];
		j = delivery;
		// The emulating queue needs the delivery before any emulated error fires, or its delayed
		// callback has nothing to post to.
		f.setDelivery(j);
	}

	/**
	 * Creates the worker pool, delivering on the main looper. Processing will not begin
	 * until start() is called.
	 *
	 * @param loginManager The login manager handed to the network queue dispatcher
	 * @param cache The cache used by the dispatchers
	 * @param network The network used by the network dispatchers
	 * @param threadPoolSize Number of network dispatcher threads to create
	 */
	public d(LoginManager loginManager, Cache cache, BasicNetwork network, int threadPoolSize) {
		this(loginManager, cache, network, threadPoolSize, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
	}

	/**
	 * Creates the worker pool with four network dispatcher threads. Processing will not begin
	 * until start() is called.
	 *
	 * @param loginManager The login manager handed to the network queue dispatcher
	 * @param cache The cache used by the dispatchers
	 * @param network The network used by the network dispatchers
	 */
	public d(LoginManager loginManager, Cache cache, BasicNetwork network) {
		// Default pool of four network dispatchers.
		this(loginManager, cache, network, 4);
	}

	/**
	 * Starts the dispatchers in this queue.
	 */
	@Override
	public void start() {
		// Starting twice would otherwise leave the old threads reading the same queues.
		stop();  // Make sure any currently running dispatchers are stopped.
		// Create the cache dispatcher and start it.
		l = new NonHoldingCacheDispatcher(e, n, h, j);
		l.start();

		// Create the dispatcher of the network queue and start it.
		m = new NetworkQueueDispatcher(n, f, g);
		m.start();
		// Create network dispatchers (and corresponding threads) up to the pool size.
		for (int i = 0; i < k.length; i++) {
			// All network dispatchers take from the same emulating queue and share one lock.
			LockingNetworkDispatcher networkDispatcher = new LockingNetworkDispatcher(f, this.i, h, j, b);
			k[i] = networkDispatcher;
			networkDispatcher.start();
		}
	}

	/**
	 * Stops cache and network dispatchers.
	 */
	@Override
	public void stop() {
		if (l != null) {
			l.quit();
		}
		// Slots stay null until start() has run, so stopping before starting is allowed.
		for (int i = 0; i < k.length; i++) {
			if (k[i] != null) {
				k[i].quit();
			}
		}
		if (m != null) {
			m.quit();
		}
	}

	/**
	 * Gets a sequence number.
	 */
	@Override
	public int getSequenceNumber() {
		// Starts at 1; wraps to negative values after Integer.MAX_VALUE calls.
		return a.incrementAndGet();
	}

	/**
	 * Gets the cache instance being used.
	 */
	@Override
	public Cache getCache() {
		return h;
	}

	/**
	 * Adds a request to the dispatch queue.
	 * @param request The request to service
	 * @return The passed-in request
	 */
	@Override
	public <T> Request<T> add(Request<T> request) {
		// Tag the request as belonging to this queue and add it to the set of current requests.
		request.setRequestQueue(this);
		// Guarded because finish() removes entries from dispatcher threads.
		synchronized (d) {
			d.add(request);
		}

		// Process requests in the order they are added.
		request.setSequence(getSequenceNumber());
		request.addMarker("add-to-queue");

		if (request.shouldCache()) {
			synchronized (c) {
				String cacheKey = request.getCacheKey();
				q.put(request, cacheKey);
				// A key that maps to null still counts as in flight, so containsKey is needed
				// rather than a null check on get.
				if (c.containsKey(cacheKey)) {
					// There is already a request in flight. Queue up.
					Queue<Request<?>> stagedRequests = c.get(cacheKey);
					if (stagedRequests == null) {
						stagedRequests = new LinkedList<Request<?>>();
					}
					stagedRequests.add(request);
					c.put(cacheKey, stagedRequests);
					if (VolleyLog.DEBUG) {
						VolleyLog.v("Request for cacheKey=%s is in flight, putting on hold.", cacheKey);
					}
				}
				else {
					// A null value marks the key as in flight with no waiters yet; the list is
					// created when the first duplicate arrives.
					c.put(cacheKey, null);
					e.add(request);
				}
			}
		}
		else {
			// Requests that skip the cache never enter the staging map.
			n.add(request);
		}
		return request;
	}

	/**
	 * Indicates that processing of the given request has finished.
	 *
	 * <p>Notifies the finished listeners and releases the requests waiting for the
	 *      same cache key if the request uses the cache.</p>
	 */
	@Override
	public <T> void finish(Request<T> request) {
		// Remove from the set of requests currently being processed.
		synchronized (d) {
			d.remove(request);
		}
		// Listeners run on the finishing thread while the listener list is locked.
		synchronized (o) {
			for (RequestFinishedListener listener : o) {
				listener.onRequestFinished(request);
			}
		}

		// shouldCache() must answer as it did when the request was added, or the key is never
		// released and later duplicates wait forever. The key is the one the request was queued
		// with: a request may change its URL, and with it getCacheKey(), once it runs.
		if (request.shouldCache()) {
			synchronized (c) {
				String cacheKey = q.remove(request);
				// Waiters return to the cache queue without marking the key again, so they run
				// side by side and a new request starts a fresh in-flight entry.
				Queue<Request<?>> waitingRequests = c.remove(cacheKey);
				if (waitingRequests != null) {
					if (VolleyLog.DEBUG) {
						VolleyLog.v("Releasing %d waiting requests for cacheKey=%s.",
								waitingRequests.size(), cacheKey);
					}
					// Process all queued up requests.
					e.addAll(waitingRequests);
				}
			}
		}
	}
}
