/*
 * IOException for failed SFTP requests, so it passes through any code that catches IOException.
 */
package com.elrorio.inet.sftp;

import java.io.IOException;

/**
 * Thrown when an SFTP request fails.
 */
public class SftpException extends IOException {

    public SftpException(String message) {
        super(message);
    }

    public SftpException(String message, Throwable cause) {
        super(message);
        // The cause is attached with initCause after the message is set.
        initCause(cause);
    }
}
