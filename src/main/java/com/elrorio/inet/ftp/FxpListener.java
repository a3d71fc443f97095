/*
 * One callback each for the start, the end and the failure of a file transfer between two Ftp
 * sessions.
 */
package com.elrorio.inet.ftp;

import java.util.EventListener;

/**
 * Receives the events of an {@link Fxp} transfer.
 */
public interface FxpListener extends EventListener {
    void fxpStart(FxpStartEvent e);

    void fxpEnd(FxpEndEvent e);

    void fxpFailed(FxpFailedEvent e);
}
