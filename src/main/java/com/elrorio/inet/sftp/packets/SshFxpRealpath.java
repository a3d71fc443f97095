/*
 * Models the SFTP request that asks for a path to be resolved. readFrom decodes a request id and a
 * path string using the given character encoding, and writeTo emits the base packet fields
 * followed by the path in that encoding. accept routes the packet to the dispatcher's realpath
 * callback.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRealpath extends SftpPacket implements Dispatchable {

    public static final int TYPE = 16;

    private final String path;

    /**
     * The id must be read before the path because the uint32 id comes first on the wire.
     */
    public static SftpPacket readFrom(final InputStream in, final String encoding) throws IOException {
        final long id = SshUint32.readLongFrom(in);
        final String path = SshString.readValue(in, encoding);
        return new SshFxpRealpath(id, path);
    }

    private SshFxpRealpath(final long id, final String path) {
        this(path);
        setId(id);
    }

    public SshFxpRealpath(final String path) {
        super(TYPE);
        ToggleState.checkNotNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Reader and writer must use the same encoding; otherwise a non-ASCII path written here would
     * be decoded differently by readFrom on the other side.
     */
    public void writeTo(final OutputStream os, final String encoding) throws IOException {
        super.writeTo(os, encoding);
        SshString.writeValue(path, encoding, os);
    }

    public SftpPacket accept(final PacketDispatcher dispatcher) throws IOException {
        ToggleState.checkNotNull(dispatcher);
        return dispatcher.onSshFxpRealpath(this);
    }

    public String toString() {
        String labels = "";
        return labels + path;
    }
}
