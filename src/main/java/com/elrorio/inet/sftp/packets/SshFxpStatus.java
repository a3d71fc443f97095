/*
 * Holds a reply carrying an id and a numeric status code. readFrom decodes both as uint32 values,
 * and writeTo appends the code after the base header. Unlike the request packets here, it does not
 * implement Dispatchable and has no accept method, so it is never routed through a
 * PacketDispatcher.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Status message.
 *
 * <pre>
 * uint32     id
 * uint32     error/status code
 * </pre>
 */
public class SshFxpStatus extends SftpPacket {

    public static final int TYPE = 101;

    /**
     * Stored as an int, while readFrom reads the id as a long.
     */
    protected final int code;

    public static SftpPacket readFrom(final InputStream in, final String encoding) throws IOException {
        final long id = SshUint32.readLongFrom(in);
        final int code = SshUint32.readIntFrom(in);
        return new SshFxpStatus(id, code);
    }

    private SshFxpStatus(final long id, final int code) {
        this(code);
        setId(id);
    }

    public SshFxpStatus(final int code) {
        super(TYPE);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void writeTo(final OutputStream os, final String encoding) throws IOException {
        super.writeTo(os, encoding);
        SshUint32.writeIntTo(code, os);
    }

    public String toString() {
        String[] labels = {"", ""};
        final StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(labels[0]);
        stringBuffer.append(labels[1]).append(code);
        return stringBuffer.toString();
    }
}
