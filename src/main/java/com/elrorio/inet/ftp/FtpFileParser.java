/*
 * A hook that replaces the built-in "ls -l" line reading of getDirListing.
 */
package com.elrorio.inet.ftp;

/**
 * Turns one line of a LIST reply into an {@link FtpFile}, or null for a line that names no file.
 */
public interface FtpFileParser {
    FtpFile parse(String line);
}
