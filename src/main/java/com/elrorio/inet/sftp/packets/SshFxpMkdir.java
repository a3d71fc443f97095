/*
 * Request packet that creates a directory. It writes the common prefix, then the path in the given
 * encoding, then the attributes for the new directory.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Creates a directory.
 *
 * <pre>
 * uint32     id
 * string     path
 * ATTRS      attrs
 * </pre>
 */
public class SshFxpMkdir extends SftpPacket {

    public static final int TYPE = 14;

    private final String path;

    private final SftpFileAttributes attrs;

    public SshFxpMkdir(String path, SftpFileAttributes attrs) {
        super(TYPE);
        this.path = path;
        this.attrs = attrs;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(path, encoding, out);
        // The attributes are always written, so a non-null object is needed even when none are
        // wanted; flags 0 gives just a zero flags word.
        attrs.writeTo(out, encoding);
    }
}
