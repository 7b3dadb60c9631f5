package com.ralvavan.dp.connection.exception;

/**
 * Thrown when the application certificate cannot be found or read.
 */
public class CertificateNotFoundException extends RuntimeException {

    public CertificateNotFoundException(String message) {
        super(message);
    }
}
