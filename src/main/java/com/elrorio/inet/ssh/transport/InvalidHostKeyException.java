/*
 * Transport error raised when a server's host key is rejected; it is an IOException through
 * TransportException.
 */
package com.elrorio.inet.ssh.transport;

/**
 * The server's host key was not accepted.
 */
public class InvalidHostKeyException extends TransportException {

    public InvalidHostKeyException(String message) {
        super(message);
    }
}
