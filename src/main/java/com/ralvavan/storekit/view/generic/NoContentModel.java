/*
 * Carries an optional message and a connection error for BaseListNoContentItemView.bind, with
 * value equality over message, state and error.
 */
package com.ralvavan.storekit.view.generic;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;

public class NoContentModel {

    private String message;
    /**
     * Starts at -1 and, within this class, is read only by equals and hashCode.
     */
    private int state = -1;

    /**
     * Defaults to ConnectionError.noError. The one-argument constructor stores its argument as
     * given, including null, which bind treats as no error.
     */
    private ConnectionError connectionError = ConnectionError.noError;

    public NoContentModel(ConnectionError connectionError) {
        this.connectionError = connectionError;
    }

    public NoContentModel() {

    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ConnectionError getConnectionError() {
        return connectionError;
    }

    public void setConnectionError(@NonNull ConnectionError connectionError) {
        this.connectionError = connectionError;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoContentModel that = (NoContentModel) o;

        if (state != that.state) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        return connectionError != null ? connectionError.equals(that.connectionError) : that.connectionError == null;
    }

    @Override
    public int hashCode() {
        // Example: with no message and state -1, result is 31*0 + (-1) = -1, then 31*(-1) plus the
        // error's hash.
        int result = message != null ? message.hashCode() : 0;
        result = 31 * result + state;
        result = 31 * result + (connectionError != null ? connectionError.hashCode() : 0);
        return result;
    }


}
