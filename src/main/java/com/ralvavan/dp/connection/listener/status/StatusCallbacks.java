/*
 * Joins the status-error and reset callbacks into one listener interface.
 */
package com.ralvavan.dp.connection.listener.status;

public interface StatusCallbacks extends StatusErrorCallback, ResetErrorCallback {}
