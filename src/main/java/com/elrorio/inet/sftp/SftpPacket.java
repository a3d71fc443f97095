/*
 * Base of all SFTP packets. It holds the packet type and the request id and writes both as the
 * common prefix. Subclasses call super.writeTo first and then append their own fields, so the
 * prefix always comes first on the wire.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An SFTP packet: its type and its request id. Subclasses write their fields after these and read them with a
 * static <code>readFrom(InputStream, String)</code> that starts after the type byte.
 */
public abstract class SftpPacket {

    protected final int type;

    private long id;

    protected SftpPacket(int type) {
        this.type = type;
    }

    public void setId(long id) {
        // The id is 0 until it is set. SftpClient3.request assigns the next id before each packet
        // is sent.
        this.id = id;
    }

    /**
     * Writes the type byte and the request id.
     */
    public void writeTo(OutputStream out, String encoding) throws IOException {
        SshByte.writeIntTo(type, out);
        SshUint32.writeLongTo(id, out);
    }
}
