/*
 * Pairs a remote path on a version 4 SFTP server with the client used to reach it, plus any
 * attributes already known for it.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;

/**
 * A file on an SFTP version 4 server: its path, its attributes when known, and the client it belongs to.
 */
public class SftpFile4 implements JFile {

    private final String path;

    private final SftpFileAttributes2 attributes;

    private final SftpClient4 client;

    public SftpFile4(String path, SftpClient4 client) {
        this.path = path;
        // Built from a bare path, the file has null attributes, meaning nothing is known about it
        // yet.
        this.attributes = null;
        this.client = client;
    }

    public SftpFile4(SftpFile4 parent, String child, SftpClient4 client) {
        this(parent, child, null, client);
    }

    public SftpFile4(SftpFile4 parent, String child, SftpFileAttributes2 attributes, SftpClient4 client) {
        // Joins with exactly one slash: parent "/home" and child "a" give "/home/a", and parent
        // "/" with child "a" gives "/a".
        this.path = parent.path.endsWith("/") ? parent.path + child : parent.path + "/" + child;
        this.attributes = attributes;
        this.client = client;
    }
}
