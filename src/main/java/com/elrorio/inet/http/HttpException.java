package com.elrorio.inet.http;

/**
 * Thrown when an HTTP request cannot be built, sent or answered.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
