/*
 * Checked exception for failures to build or parse MIME data, holding a message and, optionally,
 * the underlying cause.
 */
package com.elrorio.inet.mime;

/**
 * Thrown when a MIME message, header or attribute cannot be built or parsed.
 */
public class MimeException extends Exception {

    public MimeException(String message) {
        super(message);
    }

    public MimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
