/*
 * Reports a failed file transfer between two Ftp sessions. It keeps the sending session as source,
 * plus the other session, the file name and the exception that stopped it.
 */
package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * Fired when an {@link Fxp} transfer of one file fails.
 */
public class FxpFailedEvent extends EventObject {
    private final Ftp target;
    private final String filename;
    private final Exception exception;

    public FxpFailedEvent(Ftp source, Ftp target, String filename, Exception exception) {
        super(source);
        this.target = target;
        this.filename = filename;
        this.exception = exception;
    }

    public Ftp getTarget() { return target; }

    public String getFilename() { return filename; }

    public Exception getException() { return exception; }
}
