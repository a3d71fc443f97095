/*
 * Reports the start of a file transfer between two Ftp sessions: the source is the sending session
 * and target the other one.
 */
package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * Fired when an {@link Fxp} transfer of one file starts.
 */
public class FxpStartEvent extends EventObject {
    private final Ftp target;
    private final String filename;

    public FxpStartEvent(Ftp source, Ftp target, String filename) {
        super(source);
        this.target = target;
        this.filename = filename;
    }

    public Ftp getTarget() { return target; }

    public String getFilename() { return filename; }
}
