/*
 * Setstat request restricted to version 4 attributes; the path and attributes go to the base
 * request unchanged.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpSetstat;

/**
 * The version 4 form of {@link SshFxpSetstat}, carrying version 4 attributes.
 */
public class SshFxpSetstat2 extends SshFxpSetstat {

    public SshFxpSetstat2(String path, SftpFileAttributes2 attrs) {
        super(path, attrs);
    }
}
