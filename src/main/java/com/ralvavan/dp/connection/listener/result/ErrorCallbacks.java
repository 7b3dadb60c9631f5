/*
 * Joins four result callbacks, each taking a ConnectionError, into one interface.
 */
package com.ralvavan.dp.connection.listener.result;

public interface ErrorCallbacks extends ErrorOnlyCallback, SuccessErrorCallback, CancelErrorCallback, ErrorMessageCallback { }
