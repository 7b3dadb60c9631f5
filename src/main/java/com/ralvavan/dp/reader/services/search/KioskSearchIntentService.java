/*
 * Handles three kinds of search request that QueuedIntentService dispatches on its handler thread:
 * building one document's search index, removing one issue's index, and importing the search
 * databases found in a cache directory's issue folders. Each branch ends with processNext so the
 * next queued request can run. The indexing branch calls it only after the asynchronous document
 * load has finished. Progress codes go to the request's ResultReceiver. The inherited preempted
 * flag is passed to the indexer as cancellation and also stops the import loop.
 */
package com.ralvavan.dp.reader.services.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.search.DocumentSearchIndexer;
import com.ralvavan.dp.reader.engine.search.SearchIndexManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.parser.DocumentLoader;
import com.ralvavan.dp.reader.services.search.callback.SearchStatusProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class KioskSearchIntentService extends QueuedIntentService 
{
	/**
	 * Receiver of the latest indexing request. Each such request overwrites it, and the load
	 * callback and status provider read it later.
	 */
	private ResultReceiver resultReceiver;
	
	private SearchIndexManager searchEngine;
	/**
	 * Set only by a copy-index request; copyIndexes reads it, so it must be set before that call.
	 */
	private String cachePath;
	
	private boolean debug = false;

	static {
		// Loads the native library once, when the class is initialized.
		System.loadLibrary("sqliteX");
	}
	
	public KioskSearchIntentService() {
		super("KioskSearchIntentService");	
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// When the request type is missing or empty, the method returns at once.
		final String request = intent.getStringExtra(SearchStarter.SEARCH_REQUEST_IN);
		if (TextUtils.isEmpty(request)) return;
		
		if (debug) Log.d("search_debug", "Search Request : " + request);
		
		if (request.equals(SearchStarter.SEARCH_REQUEST_CENTRALIZATION))
		{
			resultReceiver = intent.getParcelableExtra(SearchStarter.SEARCH_REQUEST_RESULT_RECEIVER);
			// Defaults to 0 when absent. Only the value 1 marks the index complete before the
			// check.
			final int completeIndex = intent.getIntExtra(SearchStarter.SEARCH_REQUEST_COMPLETE_INDEX, 0);
			final String documentPath = intent.getStringExtra(SearchStarter.SEARCH_REQUEST_AVEDOCUMENT_PATH);
			
			if (!TextUtils.isEmpty(documentPath)) {
				DocumentSearchIndexer searchIndexer = new DocumentSearchIndexer(this, documentPath);
				// This indexer is closed before the document is loaded, and the callback opens a
				// new one built from the loaded document.
				searchIndexer.open();
				
				if (completeIndex == 1) {
					if (debug) Log.d("search_debug", "Index completed");
					searchIndexer.markIndexComplete();
				}
				
				boolean isIndexed = searchIndexer.isIndexed();
				searchIndexer.close();
							
				// Codes sent to the receiver are 2 when indexing starts, 1 when it completes (or the
				// document is already indexed), and 3 when a request is enqueued (sent from
				// QueuedIntentService).
				if (!isIndexed) {
					if (debug) Log.d("search_debug", "Zave must be indexed (Path : " + documentPath + ")");
					
					// Indexation
					if (resultReceiver != null) {
						final Bundle bundle = new Bundle();
						bundle.putString(SearchStarter.SEARCH_REQUEST_AVEDOCUMENT_PATH, documentPath);
						// 2: indexation started
						resultReceiver.send(2, bundle);
					}
					
					// Loading finishes through the listener, so processNext is called there and
					// not after load().
					DocumentLoader documentLoader = new DocumentLoader(this, documentPath);
					documentLoader.setListener(new DocumentLoader.DocumentLoadListener() {
						@Override
						public void onDocumentLoaded(boolean loadSucceeded, AVEDocument aveDocument) {
							DocumentSearchIndexer searchIndexer = new DocumentSearchIndexer(KioskSearchIntentService.this, aveDocument);
							searchIndexer.open();
							
							// Set indexation callback
							searchIndexer.setIndexationCallback(new SearchStatusProvider() {									
								@Override
								public boolean isCancelled() {
									// Reports true once a lower-numbered priority request arrives
									// during indexing.
									return preempted;
								}
								
								@Override
								public ResultReceiver getResultReceiver() {
									return resultReceiver;
								}
							});
							
							if (debug) Log.d("search_debug", "Launch indexation");
							searchIndexer.createIndex();
							searchIndexer.close();
							
							// A preempted request has been put back in its queue by
							// QueuedIntentService, so it gets no completion code yet.
							if (!preempted && resultReceiver != null) {
								Bundle bundle = new Bundle();
								bundle.putString(SearchStarter.SEARCH_REQUEST_AVEDOCUMENT_PATH, documentPath);
								// 1: indexation completed
								resultReceiver.send(1, bundle);
							}
							
							preempted = false;
							
							processNext();
						}
					});
					
					documentLoader.load();
				}
				else {
					// Already indexed: a receiver told of its queued request learns it is complete.
					if (resultReceiver != null) {
						Bundle bundle = new Bundle();
						bundle.putString(SearchStarter.SEARCH_REQUEST_AVEDOCUMENT_PATH, documentPath);
						resultReceiver.send(1, bundle);
					}
					processNext();
				}
			}
			else {
				// An empty document path does no work but still moves the queue on.
				processNext();
			}
		}
		else if (request.equals(SearchStarter.SEARCH_REQUEST_DELETE)) {
			final String issueId = intent.getStringExtra(SearchStarter.SEARCH_REQUEST_ISSUE_ID);
			// This local value shadows the field, so a delete request leaves the field used by
			// copyIndexes unchanged.
			final String cachePath = intent.getStringExtra(SearchStarter.SEARCH_REQUEST_CACHE_PATH);
			if (!TextUtils.isEmpty(issueId) && !TextUtils.isEmpty(cachePath)) {
				SearchIndexManager manager = SearchIndexManager.getInstance(KioskSearchIntentService.this, cachePath);
				manager.open();

				manager.removeIndexed(issueId);				

				manager.close();
			}

			processNext();
		}
		else if (request.equals(SearchStarter.SEARCH_REQUEST_COPY_INDEX)) 
		{
			// Stored in the field because copyIndexes takes no arguments.
			cachePath = intent.getStringExtra(SearchStarter.SEARCH_REQUEST_CACHE_PATH);
			if (!TextUtils.isEmpty(cachePath)) {
				copyIndexes();
			}			
			processNext();
		}
	}

	/**
	 * Maps a search database path to its issue id, which is the folder name. A second entry with
	 * the same path replaces the first.
	 */
	public Map<String, String> indexedFolders = new HashMap<String, String>();
	/**
	 * Opens the index manager for cachePath, registers every issue folder that holds a search
	 * database, then imports the entries one by one. If preemption is seen before an entry, the
	 * flag is cleared and the remaining entries are skipped. The manager is closed on every path.
	 */
	public void copyIndexes() 
	{
		searchEngine = SearchIndexManager.getInstance(this, cachePath);
		searchEngine.open();

		File cacheDirectory = new File(cachePath);
		if (cacheDirectory.exists() && cacheDirectory.isDirectory()) {
			if (debug) Log.d("search_debug", "Extracted folder exists");
			for (final File file : cacheDirectory.listFiles()) 
			{
				final String fileName = file.getName();
				if (file.isDirectory() && isIssueFolder(fileName)) {
					registerIndex(cachePath + File.separator + fileName, fileName);
				}
			}

			if (indexedFolders != null && indexedFolders.size() > 0) {
				for (Map.Entry<String, String> entry : indexedFolders.entrySet()) 
				{
					// With three registered folders and preemption during the second import, the
					// second import still runs, then the loop stops before the third.
					if (!preempted) {
						searchEngine.importIssue(entry.getKey(), entry.getValue());
					}
					else {
						preempted = false;
						break;
					}
				}
			}
		}

		searchEngine.close();
	} 

	public boolean isIssueFolder(final String fileName)
	{
		// A name with no dot counts as an issue folder, so "12345" matches and "12345.zip" does
		// not.
		return fileName.indexOf(".") < 0;
	}

	public void registerIndex(final String folderPath, final String issueId)
	{
		String searchDBPath = findSearchDb(folderPath);
		if (!TextUtils.isEmpty(searchDBPath)) {
			indexedFolders.put(searchDBPath, issueId);
		}
	}

	public String findSearchDb(final String folderPath)
	{
		String searchFile = folderPath + File.separator + "search.db";
		String homeMadeSearchFile = folderPath + File.separator + ".search.db";

		final File search = new File(searchFile);
		final File homeMade = new File(homeMadeSearchFile);

		// The issue's own "search.db" comes first, then the dot-prefixed ".search.db"; a folder
		// with neither gives null and is not registered.
		return search.exists() ? searchFile : homeMade.exists() ? homeMadeSearchFile : null;
	}
}
