/*
 * Carries a request to delete one file by name. The static readFrom decodes the id and the file
 * name in wire order, and both constructors build a packet of type 13. writeTo appends the name
 * after the base header, and accept passes the packet to the dispatcher's remove callback,
 * returning whatever reply packet that callback produces.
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
 * This packet is used to remove files.
 *
 * <pre>
 * uint32     id
 * string     fileName
 * </pre>
 */
public class SshFxpRemove extends SftpPacket implements Dispatchable {

    public static final int TYPE = 13;

    private final String fileName;

    public static SftpPacket readFrom(final InputStream in, final String encoding) throws IOException {
        final long id = SshUint32.readLongFrom(in);
        final String fileName = SshString.readValue(in, encoding);
        return new SshFxpRemove(id, fileName);
    }

    /**
     * Chains to the public constructor first so the checkNotNull call on fileName also applies to
     * decoded packets, then restores the id read from the stream.
     */
    private SshFxpRemove(final long id, final String fileName) {
        this(fileName);
        setId(id);
    }

    public SshFxpRemove(final String fileName) {
        super(TYPE);
        ToggleState.checkNotNull(fileName);
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void writeTo(final OutputStream os, final String encoding) throws IOException {
        super.writeTo(os, encoding);
        SshString.writeValue(fileName, encoding, os);
    }

    public SftpPacket accept(final PacketDispatcher dispatcher) throws IOException {
        ToggleState.checkNotNull(dispatcher);
        return dispatcher.onSshFxpRemove(this);
    }

    public String toString() {
        String labels = "";
        return labels + fileName;
    }
}
