/*
 * One callback per event kind; each FtpEvent subclass picks its callback in accept.
 */
package com.elrorio.inet.ftp;

import java.util.EventListener;

/**
 * Receives the events of an {@link Ftp} object.
 */
public interface FtpListener extends EventListener {
    void renameFile(FtpRenameFileEvent e);

    void upload(FtpUploadEvent e);

    void progress(FtpProgressEvent e);
}
