/*
 * Builds the uint32 mask of attribute bits, taken from SftpFileAttributes2, that the version 4
 * fstat and lstat requests send after their base fields. It can also read a mask back from a
 * stream.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The uint32 of SFTP version 4 attribute flags that a stat request asks the server to fill.
 */
public class AttributePresenceFlags2 {

    private int flags;

    /**
     * The encoding argument is not read; the mask is a plain uint32.
     */
    public static AttributePresenceFlags2 readFrom(InputStream in, String encoding) throws IOException {
        AttributePresenceFlags2 result = new AttributePresenceFlags2();
        result.flags = SshUint32.readIntFrom(in);
        return result;
    }

    /**
     * The setters only OR bits in, so repeating a call changes nothing, and no bit can be cleared;
     * a new instance starts at zero.
     */
    public void setSizePresent() {
        flags |= SftpFileAttributes2.SIZE;
    }

    public void setPermissionsPresent() {
        flags |= SftpFileAttributes2.PERMISSIONS;
    }

    public void setCreateTimePresent() {
        flags |= SftpFileAttributes2.CREATETIME;
    }

    public void setOwnerGroupPresent() {
        flags |= SftpFileAttributes2.OWNERGROUP;
    }

    public void writeTo(OutputStream out) throws IOException {
        SshUint32.writeIntTo(flags, out);
    }

    /**
     * Hex without leading zeros; for example CREATETIME and OWNERGROUP together (0x10 | 0x80)
     * print as "90".
     */
    public String toString() {
        return Integer.toHexString(flags);
    }
}
