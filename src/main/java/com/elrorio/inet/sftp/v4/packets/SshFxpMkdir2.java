/*
 * Mkdir request restricted to version 4 attributes; the path and attributes go to the base request
 * unchanged.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpMkdir;

/**
 * The version 4 form of {@link SshFxpMkdir}, carrying version 4 attributes.
 */
public class SshFxpMkdir2 extends SshFxpMkdir {

    public SshFxpMkdir2(String path, SftpFileAttributes2 attrs) {
        super(path, attrs);
    }
}
