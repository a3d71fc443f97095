package com.elrorio.inet.file;

/**
 * A file on a remote file system, as the protocol clients hand it out.
 */
public interface JFile {
}
