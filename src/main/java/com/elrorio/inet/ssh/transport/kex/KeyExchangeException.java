/*
 * IOException raised when a key exchange fails; it is built either from a message or from the
 * cause it wraps.
 */
package com.elrorio.inet.ssh.transport.kex;

import java.io.IOException;

/**
 * A key exchange failed.
 */
public class KeyExchangeException extends IOException {

    public KeyExchangeException(String message) {
        super(message);
    }

    public KeyExchangeException(Throwable cause) {
        super(cause);
    }
}
