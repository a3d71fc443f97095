/*
 * Callback that receives the file name and the total bytes sent so far during an SCP upload.
 */
package com.elrorio.inet.scp;

/**
 * Told how far an SCP upload has gone; handed in by the caller.
 */
public interface UploadListener {

    void bytesUploaded(String filename, long count);
}
