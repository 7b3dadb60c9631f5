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
public class SessionRequestQueue extends RequestQueue {

	/**
	 * Created when the class loads, so it binds to the Looper of the thread that first loads this
	 * class.
	 */
	private static final Handler handler = new Handler();

	/** Used for generating monotonically-increasing sequence numbers for requests. */
	private AtomicInteger sequenceGenerator = new AtomicInteger();

	/** Lock shared with the network dispatchers. */
	private ReentrantReadWriteLock dispatchLock = new ReentrantReadWriteLock();

	/**
	 * Requests on hold per cache key while a request with the same cache key is in flight.
	 */
	private final Map<String, Queue<Request<?>>> heldRequests = new HashMap<String, Queue<Request<?>>>();

	/** The cache key each request was queued with, which releases it when it finishes. */
	private final Map<Request<?>, String> queuedCacheKeys = new HashMap<Request<?>, String>();
	
	/**
	 * The set of all requests currently being processed by this queue. A request
	 * will be in this set if it is waiting in any queue or currently being processed by
	 * any dispatcher.
	 */
	private final Set<Request<?>> currentRequests = new HashSet<Request<?>>();

	/** The cache triage queue. */
	private final PriorityBlockingQueue<Request<?>> cacheQueue = new PriorityBlockingQueue<Request<?>>();

	/** The emulated network simulation request queue. */
	private final EmulatingNetworkQueue emulatingQueue = new EmulatingNetworkQueue();

	/**
	 * Queue between the cache dispatcher and the network queue dispatcher; requests that skip the
	 * cache go here directly.
	 */
	private final PriorityBlockingQueue<Request<?>> networkQueue = new PriorityBlockingQueue<Request<?>>();

	/** Listeners notified when a request finishes. */
	private List<RequestFinishedListener> finishedListeners = new ArrayList<RequestFinishedListener>();

	/** Network dispatchers, one per thread of the pool. */
	private LockingNetworkDispatcher[] networkDispatchers;

	private final BasicNetwork network;

	private final Cache cache;
	
	private final LoginManager loginManager;
	
	/** Used to post responses and errors back to the caller. */
	private final ResponseDelivery delivery;

	private NonHoldingCacheDispatcher cacheDispatcher;
	private NetworkQueueDispatcher networkQueueDispatcher;
	
	/**
	 * Creates the worker pool. Processing will not begin until start() is called.
	 *
	 * @param loginManager The login manager handed to the network queue dispatcher
	 * @param cache The cache used by the dispatchers
	 * @param network The network used by the network dispatchers
	 * @param threadPoolSize Number of network dispatcher threads to create
	 * @param delivery Used for posting responses and errors
	 */
	public SessionRequestQueue(LoginManager loginManager, Cache cache, BasicNetwork network, int threadPoolSize, ResponseDelivery delivery) {
		// The base class gets the same arguments; this class keeps its own copies for the
		// dispatchers it starts.
		super(cache, network, threadPoolSize, delivery);
		
		this.loginManager = loginManager;
		this.cache = cache;
		this.network = network;
		networkDispatchers = new LockingNetworkDispatcher[threadPoolSize];
		this.delivery = delivery;
		// The emulating queue needs the delivery before any emulated error fires, or its delayed
		// callback has nothing to post to.
		emulatingQueue.setDelivery(this.delivery);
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
	public SessionRequestQueue(LoginManager loginManager, Cache cache, BasicNetwork network, int threadPoolSize) {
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
	public SessionRequestQueue(LoginManager loginManager, Cache cache, BasicNetwork network) {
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
		cacheDispatcher = new NonHoldingCacheDispatcher(cacheQueue, networkQueue, cache, delivery);
		cacheDispatcher.start();

		// Create the dispatcher of the network queue and start it.
		networkQueueDispatcher = new NetworkQueueDispatcher(networkQueue, emulatingQueue, loginManager);
		networkQueueDispatcher.start();
		// Create network dispatchers (and corresponding threads) up to the pool size.
		for (int i = 0; i < networkDispatchers.length; i++) {
			// All network dispatchers take from the same emulating queue and share one lock.
			LockingNetworkDispatcher networkDispatcher = new LockingNetworkDispatcher(emulatingQueue, network, cache, delivery, dispatchLock);
			networkDispatchers[i] = networkDispatcher;
			networkDispatcher.start();
		}
	}

	/**
	 * Stops cache and network dispatchers.
	 */
	@Override
	public void stop() {
		if (cacheDispatcher != null) {
			cacheDispatcher.quit();
		}
		// Slots stay null until start() has run, so stopping before starting is allowed.
		for (int i = 0; i < networkDispatchers.length; i++) {
			if (networkDispatchers[i] != null) {
				networkDispatchers[i].quit();
			}
		}
		if (networkQueueDispatcher != null) {
			networkQueueDispatcher.quit();
		}
	}

	/**
	 * Gets a sequence number.
	 */
	@Override
	public int getSequenceNumber() {
		// Starts at 1; wraps to negative values after Integer.MAX_VALUE calls.
		return sequenceGenerator.incrementAndGet();
	}

	/**
	 * Gets the cache instance being used.
	 */
	@Override
	public Cache getCache() {
		return cache;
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
		synchronized (currentRequests) {
			currentRequests.add(request);
		}

		// Process requests in the order they are added.
		request.setSequence(getSequenceNumber());
		request.addMarker("add-to-queue");

		if (request.shouldCache()) {
			synchronized (heldRequests) {
				String cacheKey = request.getCacheKey();
				queuedCacheKeys.put(request, cacheKey);
				// A key that maps to null still counts as in flight, so containsKey is needed
				// rather than a null check on get.
				if (heldRequests.containsKey(cacheKey)) {
					// There is already a request in flight. Queue up.
					Queue<Request<?>> stagedRequests = heldRequests.get(cacheKey);
					if (stagedRequests == null) {
						stagedRequests = new LinkedList<Request<?>>();
					}
					stagedRequests.add(request);
					heldRequests.put(cacheKey, stagedRequests);
					if (VolleyLog.DEBUG) {
						VolleyLog.v("Request for cacheKey=%s is in flight, putting on hold.", cacheKey);
					}
				}
				else {
					// A null value marks the key as in flight with no waiters yet; the list is
					// created when the first duplicate arrives.
					heldRequests.put(cacheKey, null);
					cacheQueue.add(request);
				}
			}
		}
		else {
			// Requests that skip the cache never enter the staging map.
			networkQueue.add(request);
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
		synchronized (currentRequests) {
			currentRequests.remove(request);
		}
		// Listeners run on the finishing thread while the listener list is locked.
		synchronized (finishedListeners) {
			for (RequestFinishedListener listener : finishedListeners) {
				listener.onRequestFinished(request);
			}
		}

		// shouldCache() must answer as it did when the request was added, or the key is never
		// released and later duplicates wait forever. The key is the one the request was queued
		// with: a request may change its URL, and with it getCacheKey(), once it runs.
		if (request.shouldCache()) {
			synchronized (heldRequests) {
				String cacheKey = queuedCacheKeys.remove(request);
				// Waiters return to the cache queue without marking the key again, so they run
				// side by side and a new request starts a fresh in-flight entry.
				Queue<Request<?>> waitingRequests = heldRequests.remove(cacheKey);
				if (waitingRequests != null) {
					if (VolleyLog.DEBUG) {
						VolleyLog.v("Releasing %d waiting requests for cacheKey=%s.",
								waitingRequests.size(), cacheKey);
					}
					// Process all queued up requests.
					cacheQueue.addAll(waitingRequests);
				}
			}
		}
	}
}
