/*
 * Lets indexing code ask whether to stop and where to report progress.
 */
package com.ralvavan.dp.reader.services.search.callback;

import android.os.ResultReceiver;

public interface SearchStatusProvider  
{
	boolean isCancelled();
	ResultReceiver getResultReceiver();
}
