/*
 * Immutable SFTP client setting that names the charset used to encode paths and texts. SftpClient3
 * reads it once at construction.
 */
package com.elrorio.inet.sftp;

/**
 * Settings of an SFTP client: the charset of paths and texts.
 */
public class SftpConfiguration {

    private final String encoding;

    public SftpConfiguration(String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding() {
        return encoding;
    }
}
