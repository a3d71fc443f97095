package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * The version 4 form of {@link SshFxpSetstat}, carrying version 4 attributes.
 */
public class SshFxpSetstat2 extends SshFxpSetstat {

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readValue(in, encoding);
        SftpPacket packet = new SshFxpSetstat2(path, (SftpFileAttributes2) SftpFileAttributes2.readFrom(in, encoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpSetstat2(String path, SftpFileAttributes2 attrs) {
        super(path, attrs);
    }
}
