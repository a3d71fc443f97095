/*
 * An immutable listing entry holding a name and a directory flag, built by parseListLine or by an
 * FtpFileParser.
 */
package com.elrorio.inet.ftp;

/**
 * An entry of a directory listing.
 */
public class FtpFile {
    private final String filename;
    private final boolean directory;

    public FtpFile(String filename, boolean directory) {
        this.filename = filename;
        this.directory = directory;
    }

    public String getFilename() { return filename; }

    public boolean isDirectory() { return directory; }
}
