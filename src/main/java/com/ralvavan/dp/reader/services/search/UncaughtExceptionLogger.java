/*
 * Logs an uncaught throwable at error level with the "SearchDebug" tag; QueuedIntentService
 * installs it as HandlerThread's default handler.
 */
package com.ralvavan.dp.reader.services.search;

import android.content.Context;
import android.util.Log;

public class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler 
{
	private Context context;

	public UncaughtExceptionLogger(Context context) {
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread th, Throwable ex) 
	{
		Log.e("SearchDebug", "Service exception caught : " + ex);
	}
}
