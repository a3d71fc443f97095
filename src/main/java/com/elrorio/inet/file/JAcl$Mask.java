package com.elrorio.inet.file;

/**
 * An access mask (the rights asked for), as the caller hands it in.
 */
public interface JAcl$Mask {
}
