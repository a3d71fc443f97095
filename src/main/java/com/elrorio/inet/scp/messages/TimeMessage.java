/*
 * Immutable holder for the modification and access times of the next file or directory.
 * AbstractRequest.sendFileTime passes the same value for both, so the two getters return equal
 * values there.
 */
package com.elrorio.inet.scp.messages;

/**
 * The times of the next file or directory (<code>T</code>), in milliseconds.
 */
public class TimeMessage implements Message {

    private final long modificationTime;

    private final long accessTime;

    public TimeMessage(long modificationTime, long accessTime) {
        this.modificationTime = modificationTime;
        this.accessTime = accessTime;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public long getAccessTime() {
        return accessTime;
    }
}
