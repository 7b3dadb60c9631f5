/*
 * Gathers the result-error, content, status, plain error and named-record callbacks into one
 * interface, so a single listener object can implement all of them.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.listener.result.ErrorCallbacks;
import com.ralvavan.dp.connection.listener.publication.ContentCallbacks;
import com.ralvavan.dp.connection.listener.status.StatusCallbacks;
import com.ralvavan.dp.connection.listener.issue.RecordNamedCallback;

public interface CompositeCallback extends ErrorCallbacks, ContentCallbacks, StatusCallbacks, ErrorCallback, RecordNamedCallback { }
