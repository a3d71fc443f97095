package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The version 4 form of {@link SshFxpFstat}: the attribute flags asked for follow.
 */
public class SshFxpFstat2 extends SshFxpFstat {

    private final AttributePresenceFlags2 flags;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        SftpPacket packet = new SshFxpFstat2(handle, AttributePresenceFlags2.readFrom(in, encoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpFstat2(byte[] handle, AttributePresenceFlags2 flags) {
        super(handle);
        this.flags = flags;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        flags.writeTo(out);
    }
}
