/*
 * Checked exception for NNTP failures. The two-argument form keeps the underlying exception as its
 * cause.
 */
package com.elrorio.inet.nntp;

/**
 * Thrown when an NNTP command fails or the connection to the server breaks.
 */
public class NntpException extends Exception {

    public NntpException(String message) {
        super(message);
    }

    public NntpException(String message, Exception cause) {
        super(message, cause);
    }
}
