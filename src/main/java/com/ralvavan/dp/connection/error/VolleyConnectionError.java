package com.ralvavan.dp.connection.error;

import android.support.annotation.NonNull;

import com.android.volley.VolleyError;

/**
 * Wraps a ConnectionError into a VolleyError.
 */
public class VolleyConnectionError extends VolleyError {

    /**
     * The connection error.
     */
    private ConnectionError connectionError;

    /**
     * Instantiates a VolleyConnectionError with the
     * specified ConnectionError.
     * @param connectionError the connection error.
     */
    public VolleyConnectionError(@NonNull ConnectionError connectionError) {
        // Lets a ConnectionError travel through Volley's error path. The receiver unwraps it with
        // getConnectionError.
        this.connectionError = connectionError;
    }

    /**
     * Gets the connection error wrapped by this
     * VolleyConnectionError.
     * @return the connection error wrapped by this
     * VolleyConnectionError.
     */
    public ConnectionError getConnectionError() {
        // Returns the same instance given to the constructor, not a copy.
        return connectionError;
    }
}
