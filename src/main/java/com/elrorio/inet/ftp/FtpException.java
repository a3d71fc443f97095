/*
 * Carries either a server reply text or a wrapped I/O or security failure as its message and
 * cause.
 */
package com.elrorio.inet.ftp;

/**
 * Thrown when an FTP command, connection or transfer fails.
 */
public class FtpException extends Exception {
    public FtpException(String message) {
        super(message);
    }

    public FtpException(String message, Throwable cause) {
        super(message, cause);
    }

    public FtpException(Exception cause) {
        super(cause);
    }
}
