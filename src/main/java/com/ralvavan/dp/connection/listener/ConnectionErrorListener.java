package com.ralvavan.dp.connection.listener;

/**
 * The error callback ({@link ErrorCallback}) under the name the kiosk controller takes.
 */
public interface ConnectionErrorListener extends ErrorCallback {
}
