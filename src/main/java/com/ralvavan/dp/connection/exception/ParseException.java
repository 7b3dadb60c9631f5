package com.ralvavan.dp.connection.exception;

/**
 * Thrown when a server response cannot be read into its model.
 */
public class ParseException extends RuntimeException {

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
