/*
 * Defines the request for a path's file attributes. readFrom decodes the id and the path, and
 * writeTo writes the path after the base header using the caller's encoding. accept hands the
 * packet to the dispatcher's stat callback.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This packet is used to retrieve file attributes.
 *
 * <pre>
 * uint32     id
 * string     path
 * </pre>
 */
public class SshFxpStat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 17;

    private final String path;

    /**
     * The path is decoded inside the constructor call, which still runs after the id is read, so
     * the wire order is kept.
     */
    public static SftpPacket readFrom(final InputStream in, final String encoding) throws IOException {
        final long id = SshUint32.readLongFrom(in);
        final SftpPacket packet = new SshFxpStat(SshString.readValue(in, encoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpStat(final String path) {
        super(TYPE);
        ToggleState.checkNotNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void writeTo(final OutputStream os, final String encoding) throws IOException {
        super.writeTo(os, encoding);
        SshString.writeValue(path, encoding, os);
    }

    public SftpPacket accept(final PacketDispatcher dispatcher) throws IOException {
        ToggleState.checkNotNull(dispatcher);
        return dispatcher.onSshFxpStat(this);
    }

    public String toString() {
        String labels = "";
        return labels + path;
    }
}
