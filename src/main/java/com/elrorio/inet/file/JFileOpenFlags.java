package com.elrorio.inet.file;

/**
 * The flags a file is opened with, as the caller hands them in.
 */
public interface JFileOpenFlags {

    /**
     * Returns the flag bits sent with the open request.
     */
    int getFlags();
}
