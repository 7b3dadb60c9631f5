package com.android.volley;

import android.os.Handler;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.VolleyConnectionError;

import java.util.Random;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Priority queue that can delay requests and fail them at random to emulate a slow
 * or unreliable network.
 */
public class EmulatingNetworkQueue extends PriorityBlockingQueue<Request<?>> {

	private static final Handler handler = new Handler();

	/** Whether delays and random errors are emulated. */
	public static boolean enabled = false;
	
	/** Time in Ms for the emulated response to be delayed */
	public static int delayMs = 1000;
	
	/** Rate of emulated errors between 0. and 1. */
	public static float errorRate = 0.7f;
	
	private ResponseDelivery delivery;
	
	/**
	 * Routes put through the emulation below.
	 */
	@Override
	public void put(final Request<?> object) {
		emulatePut(object);
	}

	public void emulatePut(final Request<?> request) {
		if (enabled) {
			// A failed request is never queued; only the error is delivered after the delay.
			if (shouldFail(request)) {
				request.addMarker("emulated-error (+" + 
						delayMs + "ms)");
				// Callbacks run on the Looper this class bound to when loaded, not on the caller's
				// thread.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						delivery.postError(request,
								new VolleyConnectionError(
										createError("Emulated random error, error rate=" + 
												errorRate * 100.f + "%, sleep=" +
												delayMs + "ms")));
					}

				}, delayMs);
			}
			else if (delayMs > 0) {
				request.addMarker("emulated-delay (+" + delayMs + "ms)");
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Calls the parent put directly so the request is not emulated a second
						// time.
						EmulatingNetworkQueue.super.put(request);
					}

				}, delayMs);
			}
			else {
				super.put(request);
			}
		}
		else {
			super.put(request);
		}
	}

	private ConnectionError createError(String message) {
		return new ConnectionError(ConnectionError.ErrorCode.UnknownError, 
				message,
				99999);
	}
	
	private boolean shouldFail(final Request<?> request) {
		// nextFloat is in [0, 1); with errorRate = 0.7 the threshold is 0.3, so about 70% fail, and
		// errorRate = 0 never fails.
		return (new Random()).nextFloat() > (1.f - errorRate);
	}

	public void setDelivery(ResponseDelivery delivery) {
		this.delivery = delivery;
	}
}
