/*
 * Holds one keyed value with its list position, an optional tag, a callback marker and a
 * connection error. Equality and hashing use only the position, key and value, so the tag,
 * callback and error never decide whether two results match.
 */
package com.ralvavan.storekit.data;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.io.Serializable;

public class Result<T> implements Serializable {
    private ResultCallback<T> callback;

    /**
     * Declares no methods; it only gives a type to the stored callback.
     */
    public interface ResultCallback<T> {
    }

    private String key;
    private T value;
    private int position;
    private String tag;
    private ConnectionError error;

    /**
     * This short form leaves the tag, callback and error null.
     */
    public Result(String key, T value, int position) {
        this(key, value, position, null, null);
    }

    public Result(String key, T value, int position,
                  String tag, ResultCallback<T> callback) {
        this(key, value, position, tag, callback, null);
    }

    public Result(String key, T value, int position,
                  String tag, ResultCallback<T> callback, ConnectionError error) {
        this.key = key;
        this.value = value;
        this.position = position;
        this.tag = tag;
        this.callback = callback;
        this.error = error;
    }

    public T getValue() {
        return this.value;
    }

    public int getPosition() {
        return this.position;
    }

    // We skip the callback
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Result result = (Result) o;

        // The position is checked first, so results with different positions never match, even
        // when their keys and values do.
        if (this.position != result.position)
            return false;

        boolean sameKey = this.key == null ? (result.key == null) : this.key.equals(result.key);

        // If either value is null, only the key and position decide equality; for example, two
        // results at position 3 with key "a", one holding null and the other "x", compare equal.
        if (this.value == null || result.getValue() == null) {
            return sameKey;
        } else {
            // Values are compared with equals.
            return sameKey && this.value.equals(result.getValue());
        }
    }

    @Override
    public int hashCode() {
        // Combines the position, value and key with the usual multiplier of 31, and a null field
        // adds 0.
        int result = this.position;
        result = 31 * result + (this.value != null ? this.value.hashCode() : 0);
        result = 31 * result + (this.key != null ? this.key.hashCode() : 0);
        return result;
    }
}
