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
public class f extends PriorityBlockingQueue<Request<?>> {

	private static final Handler d = new Handler();

	/** Whether delays and random errors are emulated. */
	public static boolean a = false;
	
	/** Time in Ms for the emulated response to be delayed */
	public static int b = 1000;
	
	/** Rate of emulated errors between 0. and 1. */
	public static float c = 0.7f;
	
	private ResponseDelivery e;
	
	/**
	 * Routes put through the emulation below.
	 */
	@Override
	public void put(final Request<?> object) {
		a(object);
	}

	public void a(final Request<?> request) {
		if (a) {
			// A failed request is never queued; only the error is delivered after the delay.
			if (b(request)) {
				request.addMarker("emulated-error (+" + 
						f.b + "ms)");
				// Callbacks run on the Looper this class bound to when loaded, not on the caller's
				// thread.
				d.postDelayed(new Runnable() {

					@Override
					public void run() {
						e.postError(request,
								new VolleyConnectionError(
										f.this.a("Emulated random error, error rate=" + 
												f.c * 100.f + "%, sleep=" +
												f.b + "ms")));
					}

				}, f.b);
			}
			else if (f.b > 0) {
				request.addMarker("emulated-delay (+" + f.b + "ms)");
				d.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Calls the parent put directly so the request is not emulated a second
						// time.
						f.super.put(request);
					}

				}, f.b);
			}
			else {
				super.put(request);
			}
		}
		else {
			super.put(request);
		}
	}

	private ConnectionError a(String message) {
		return new ConnectionError(ConnectionError.ErrorCode.UnknownError, 
				message,
				99999);
	}
	
	private boolean b(final Request<?> request) {
		// nextFloat is in [0, 1); with c = 0.7 the threshold is 0.3, so about 70% fail, and c = 0
		// never fails.
		return (new Random()).nextFloat() > (1.f - c);
	}

	public void a(ResponseDelivery delivery) {
		this.e = delivery;
	}
}
