/*
 * Unchecked exception that carries an HTTP status code, set at construction and read back through
 * getStatusCode; it has no message.
 */
package com.ralvavan.framework.utils.net.exceptions;

/**
 * Represent an http exception
 */
public class HttpException extends RuntimeException
{
    private int statusCode;

    public HttpException(int statusCode)
    {
        this.statusCode = statusCode;
    }


    public int getStatusCode()
    {
        return statusCode;
    }
}
