/*
 * Sends indexing requests to KioskSearchIntentService as started-service intents. Each intent
 * carries the request type, document path, priority and complete-index flag. It also carries the
 * caller's ResultReceiver, which gets status codes back: 3 for queued, 2 for started and 1 for
 * completed.
 */
package com.ralvavan.dp.reader.services.search;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

public class SearchStarter 
{
	static {
		System.loadLibrary("sqliteX");
	}
	
	/**
	 * Extra keys shared by the starter, the service and its queue.
	 */
	public final static String SEARCH_REQUEST_CENTRALIZATION = "AndroidRalvavan.SearchRequest_Centralization",
							   SEARCH_REQUEST_CACHE_PATH = "AndroidRalvavan.SearchRequest_CachePath",
							   SEARCH_REQUEST_COPY_INDEX = "AndroidRalvavan.SearchRequest_CopyIndex",
							   SEARCH_REQUEST_COMPLETE_INDEX = "AndroidRalvavan.SearchRequest_CompleteIndex",
							   SEARCH_REQUEST_AVEDOCUMENT_PATH = "AndroidRalvavan.SearchRequest_AveDocumentPath",
	  					       SEARCH_REQUEST_RESULT_RECEIVER = "AndroidRalvavan.SearchRequest_ResultReceiver",
	  					       SEARCH_REQUEST_IN = "AndroidRalvavan.SearchRequestIN",
	  					       SEARCH_REQUEST_ISSUE_ID = "AndroidRalvavan.SearchRequest_IssueID",
	  					       SEARCH_REQUEST_PRIORITY = "AndroidRalvavan.SearchRequest_Priority",
	  					       SEARCH_REQUEST_DELETE = "AndroidRalvavan.SearchRequest_Delete";
	
	/**
	 * A lower number is served first. Background is the default when an intent has no priority
	 * extra.
	 */
	public static final int PRIORITY_BACKGROUND = 3;
	public static final int PRIORITY_NORMAL = 2;
	public static final int PRIORITY_URGENT = 1;
	
	private ResultReceiver resultReceiver;
	private Context context; 
	
	
	public SearchStarter(Context context, final ResultReceiver resultReceiver) {
		this.context = context;
		this.resultReceiver = resultReceiver;
	}
	
	/**
	 * A complete search is sent with urgent priority and flag 1, so it can preempt a running
	 * normal or background request. Otherwise the request is sent with normal priority and flag 0.
	 */
	public void startSearch(final String aveDocumentPath, boolean completeSearch) {
		Intent intent = new Intent(context, KioskSearchIntentService.class);
    	
		// The receiver is attached to every intent sent by this instance.
		if (resultReceiver != null) {
    		intent.putExtra(SearchStarter.SEARCH_REQUEST_RESULT_RECEIVER, resultReceiver);
    	}    	    	
    	intent.putExtra(SearchStarter.SEARCH_REQUEST_IN, SearchStarter.SEARCH_REQUEST_CENTRALIZATION);
    	if (completeSearch) {
    		intent.putExtra(SearchStarter.SEARCH_REQUEST_PRIORITY, SearchStarter.PRIORITY_URGENT);
        	intent.putExtra(SearchStarter.SEARCH_REQUEST_COMPLETE_INDEX, 1);
    	}    	
    	else {
    		intent.putExtra(SearchStarter.SEARCH_REQUEST_PRIORITY, SearchStarter.PRIORITY_NORMAL);
    		intent.putExtra(SearchStarter.SEARCH_REQUEST_COMPLETE_INDEX, 0);
    	}    	
    	intent.putExtra(SearchStarter.SEARCH_REQUEST_AVEDOCUMENT_PATH, aveDocumentPath);
    	
    	context.startService(intent);
	}
	
	/**
	 * Drops the references to the context and the receiver.
	 */
	public void release() {
		this.context = null;
		this.resultReceiver = null;
	}
}
