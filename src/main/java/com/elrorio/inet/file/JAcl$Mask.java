package com.elrorio.inet.file;

/**
 * An access mask (the rights asked for), as the caller hands it in.
 */
public interface JAcl$Mask {

    /**
     * Returns the mask bits sent with the request.
     */
    int getMask();
}
