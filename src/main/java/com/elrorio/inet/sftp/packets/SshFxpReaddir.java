/*
 * Models the SFTP request that reads entries from an already opened directory handle. readFrom
 * parses a request id and the raw handle bytes from a stream, and writeTo emits the base packet
 * fields followed by the handle. accept hands the packet to the dispatcher's directory-read
 * callback and returns the packet that callback produces.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReaddir extends SftpPacket implements Dispatchable {

    public static final int TYPE = 12;

    private final byte[] handle;

    /**
     * Fields are read in the order writeTo emits them after the base header: a uint32 id, then the
     * handle as raw bytes. The handle is never decoded as text, so the encoding argument is not
     * used here.
     */
    public static SftpPacket readFrom(final InputStream in, final String encoding) throws IOException {
        final long id = SshUint32.readLongFrom(in);
        final byte[] handle = SshString.readValue(in);
        return new SshFxpReaddir(id, handle);
    }

    /**
     * Chains to the public constructor first so the checkNotNull call on the handle also covers
     * decoded packets, then restores the id read from the stream.
     */
    private SshFxpReaddir(final long id, final byte[] handle) {
        this(handle);
        setId(id);
    }

    public SshFxpReaddir(final byte[] handle) {
        super(TYPE);
        ToggleState.checkNotNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    public void writeTo(final OutputStream os, final String encoding) throws IOException {
        super.writeTo(os, encoding);
        SshString.writeValue(handle, os);
    }

    public SftpPacket accept(final PacketDispatcher dispatcher) throws IOException {
        ToggleState.checkNotNull(dispatcher);
        return dispatcher.onSshFxpReaddir(this);
    }

    public String toString() {
        String labels = "";
        return labels + handle;
    }
}
