/*
 * Narrows fsetstat so that only version 4 attributes can go with the handle; the base request does
 * the encoding.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpFsetstat;

/**
 * The version 4 form of {@link SshFxpFsetstat}, carrying version 4 attributes.
 */
public class SshFxpFsetstat2 extends SshFxpFsetstat {

    public SshFxpFsetstat2(byte[] handle, SftpFileAttributes2 attrs) {
        super(handle, attrs);
    }
}
