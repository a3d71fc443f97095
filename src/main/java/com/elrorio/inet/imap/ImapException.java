package com.elrorio.inet.imap;

/**
 * Thrown when an IMAP session fails: a connection error or a NO/BAD reply.
 */
public class ImapException extends Exception {

    public ImapException(String message) {
        super(message);
    }

    public ImapException(String message, Throwable cause) {
        super(message, cause);
    }
}
