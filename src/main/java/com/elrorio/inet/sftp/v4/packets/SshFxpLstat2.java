package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The version 4 form of {@link SshFxpLstat}: the attribute flags asked for follow.
 */
public class SshFxpLstat2 extends SshFxpLstat {

    private final AttributePresenceFlags2 flags;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readValue(in, encoding);
        SftpPacket packet = new SshFxpLstat2(path, AttributePresenceFlags2.readFrom(in, encoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpLstat2(String path, AttributePresenceFlags2 flags) {
        super(path);
        this.flags = flags;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        flags.writeTo(out);
    }
}
