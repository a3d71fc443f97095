/*
 * Request packet that opens a file. After the common prefix it writes the path, the open flags
 * word and the attributes for a newly created file, in that order.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Opens a file.
 *
 * <pre>
 * uint32     id
 * string     filename
 * uint32     pflags
 * ATTRS      attrs
 * </pre>
 */
public class SshFxpOpen extends SftpPacket {

    public static final int TYPE = 3;

    private final String path;

    /**
     * Raw open bits, written unchanged. SftpClient3.open takes them from JFileOpenFlags.getFlags.
     */
    private final int flags;

    private final SftpFileAttributes attrs;

    public SshFxpOpen(String path, int flags, SftpFileAttributes attrs) {
        super(TYPE);
        this.path = path;
        this.flags = flags;
        this.attrs = attrs;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(path, encoding, out);
        SshUint32.writeIntTo(flags, out);
        // The attributes are always written, so a non-null object is needed even when the open
        // creates no file.
        attrs.writeTo(out, encoding);
    }
}
