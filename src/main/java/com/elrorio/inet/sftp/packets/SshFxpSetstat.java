/*
 * Represents the request that applies a set of file attributes to a path. readFrom decodes the id,
 * the path and an attribute block, and writeTo writes the path and attributes back in that order
 * after the base header. accept forwards the packet to the dispatcher's setstat callback. The
 * attribute block is parsed and written by SftpFileAttributes, which receives the same encoding.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSetstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 9;

    private final String path;

    private final SftpFileAttributes attrs;

    /**
     * There is no private id constructor here, unlike the single-field packets. The decoded id is
     * applied with setId after construction instead, which gives the same result.
     */
    public static SftpPacket readFrom(final InputStream in, final String encoding) throws IOException {
        final long id = SshUint32.readLongFrom(in);
        final String path = SshString.readValue(in, encoding);
        final SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, encoding);
        final SftpPacket packet = new SshFxpSetstat(path, attrs);
        packet.setId(id);
        return packet;
    }

    public SshFxpSetstat(final String path, final SftpFileAttributes attrs) {
        super(TYPE);
        ToggleState.checkNotNull(path);
        ToggleState.checkNotNull(attrs);
        this.path = path;
        this.attrs = attrs;
    }

    public String getPath() {
        return path;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    /**
     * The path-then-attributes order must match readFrom, which parses the two in that sequence.
     */
    public void writeTo(final OutputStream os, final String encoding) throws IOException {
        super.writeTo(os, encoding);
        SshString.writeValue(path, encoding, os);
        attrs.writeTo(os, encoding);
    }

    public SftpPacket accept(final PacketDispatcher dispatcher) throws IOException {
        ToggleState.checkNotNull(dispatcher);
        return dispatcher.onSshFxpSetstat(this);
    }

    public String toString() {
        String[] labels = {"", "", ""};
        final StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(labels[0]);
        stringBuffer.append(labels[1]).append(path);
        stringBuffer.append(labels[2]).append(attrs);
        return stringBuffer.toString();
    }
}
