/*
 * Reports the end of a file transfer between two Ftp sessions: the source is the sending session
 * and target the other one.
 */
package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * Fired when an {@link Fxp} transfer of one file ends.
 */
public class FxpEndEvent extends EventObject {
    private final Ftp target;
    private final String filename;

    public FxpEndEvent(Ftp source, Ftp target, String filename) {
        super(source);
        this.target = target;
        this.filename = filename;
    }

    public Ftp getTarget() { return target; }

    public String getFilename() { return filename; }
}
