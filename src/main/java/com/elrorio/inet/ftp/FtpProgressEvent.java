/*
 * Carries one progress snapshot of a transfer: the file, its remote path, the direction and the
 * byte counts. It is handed to FtpListener.progress through accept. All fields are final, so a
 * listener cannot change the snapshot.
 */
package com.elrorio.inet.ftp;

/**
 * Fired after each block of a transfer.
 */
public class FtpProgressEvent extends FtpEvent {
    private final String filename;
    private final String path;
    private final int direction;
    private final long transferred;
    private final int blockSize;
    private final long totalSize;

    /**
     * @param direction   0 for an upload, otherwise a download.
     * @param transferred the bytes transferred so far.
     * @param blockSize   the bytes of the last block.
     * @param totalSize   the size of the whole file.
     */
    public FtpProgressEvent(Object source, String filename, String path, int direction,
                            long transferred, int blockSize, long totalSize) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.direction = direction;
        this.transferred = transferred;
        this.blockSize = blockSize;
        this.totalSize = totalSize;
    }

    public void accept(FtpListener l) {
        // A null listener is ignored, so fireEvent-style loops need no null test.
        if (l == null) {
            return;
        }
        l.progress(this);
    }

    public String getFilename() { return filename; }

    public String getPath() { return path; }

    public int getDirection() { return direction; }

    public long getTransferred() { return transferred; }

    public int getBlockSize() { return blockSize; }

    public long getTotalSize() { return totalSize; }
}
