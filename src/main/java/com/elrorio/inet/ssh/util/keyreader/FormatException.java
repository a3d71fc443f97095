/*
 * Checked exception carrying only a message; SSHComFormat wraps I/O and crypto failures in it.
 */
package com.elrorio.inet.ssh.util.keyreader;

/**
 * A key file could not be read.
 */
public class FormatException extends Exception {

    public FormatException(String message) {
        super(message);
    }
}
