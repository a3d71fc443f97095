/*
 * Serializes version 4 file attributes. writeTo emits the flags word and the file type byte, then
 * only the fields whose bits are set, in the fixed version 4 order, and writes extensions last
 * through the inherited writeExtensions. The flags, size, permissions, atime, mtime and the SIZE
 * and PERMISSIONS bits come from the base attribute class. Callers must set each bit together with
 * its field, because a set bit writes whatever that field holds.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File attributes (ATTRS) of SFTP version 4.
 *
 * <pre>
 * uint32   flags
 * byte     type
 * uint64   size                      if flags &amp; SIZE
 * string   owner, group              if flags &amp; OWNERGROUP
 * uint32   permissions               if flags &amp; PERMISSIONS
 * int64    atime (+ uint32 nseconds) if flags &amp; ACCESSTIME (SUBSECOND_TIMES)
 * int64    createtime (+ nseconds)   if flags &amp; CREATETIME (SUBSECOND_TIMES)
 * int64    mtime (+ nseconds)        if flags &amp; MODIFYTIME (SUBSECOND_TIMES)
 * string   acl                       if flags &amp; ACL
 * uint32   extended_count            if flags &amp; EXTENDED, then that many (string type, string data)
 * </pre>
 */
public class SftpFileAttributes2 extends SftpFileAttributes {

    public static final int ACCESSTIME = 0x00000008;
    public static final int CREATETIME = 0x00000010;
    public static final int MODIFYTIME = 0x00000020;
    public static final int ACL = 0x00000040;
    public static final int OWNERGROUP = 0x00000080;
    /**
     * When set, this bit adds a uint32 of nanoseconds after each time field that is written; it
     * contributes no field of its own.
     */
    public static final int SUBSECOND_TIMES = 0x00000100;

    /** SSH_FILEXFER_TYPE_UNKNOWN unless a subclass sets it. */
    protected int fileType = 5;
    protected String owner;
    protected String group;
    /**
     * Seconds value, written as an int64 when CREATETIME is set.
     */
    protected long createTime;
    /**
     * Nanosecond parts, written only when SUBSECOND_TIMES is set together with the matching time
     * bit.
     */
    protected int atimeNanos;
    protected int createTimeNanos;
    protected int mtimeNanos;
    /**
     * Raw ACL bytes, written as an SSH string when ACL is set.
     */
    protected byte[] acl;

    public void writeTo(OutputStream out, String encoding) throws IOException {
        // DataOutputStream passes writes straight through to out without buffering, so its writes
        // and the direct writes to out stay in call order.
        DataOutputStream data = new DataOutputStream(out);
        SshUint32.writeIntTo(flags, out);
        // writeByte keeps only the low eight bits of fileType.
        data.writeByte(fileType);
        if ((flags & SIZE) != 0) {
            // Size is the 64-bit field, written as eight big-endian bytes.
            data.writeLong(size);
        }
        // Owner and group share one bit and are written as two strings in the given encoding.
        if ((flags & OWNERGROUP) != 0) {
            SshString.writeValue(owner, encoding, out);
            SshString.writeValue(group, encoding, out);
        }
        if ((flags & PERMISSIONS) != 0) {
            SshUint32.writeIntTo(permissions, out);
        }
        // Read once because the bit applies to all three time fields alike. For example,
        // ACCESSTIME plus SUBSECOND_TIMES writes 8 bytes of atime, then 4 bytes of atimeNanos.
        boolean nanos = (flags & SUBSECOND_TIMES) != 0;
        if ((flags & ACCESSTIME) != 0) {
            data.writeLong(atime);
            if (nanos) {
                SshUint32.writeIntTo(atimeNanos, out);
            }
        }
        // On the wire, create time sits between access time and modify time, so this order must be
        // kept.
        if ((flags & CREATETIME) != 0) {
            data.writeLong(createTime);
            if (nanos) {
                SshUint32.writeIntTo(createTimeNanos, out);
            }
        }
        if ((flags & MODIFYTIME) != 0) {
            data.writeLong(mtime);
            if (nanos) {
                SshUint32.writeIntTo(mtimeNanos, out);
            }
        }
        if ((flags & ACL) != 0) {
            SshString.writeValue(acl, out);
        }
        // Always called, even when no other bit is set; whether it writes anything is decided by
        // the inherited method.
        writeExtensions(out, encoding);
    }

    /**
     * Adds the version 4 fields to the base text; the nanosecond parts and the ACL are left out.
     */
    public String toString() {
        return super.toString() + " type=" + fileType + " owner=" + owner + " group=" + group
                + " createtime=" + createTime;
    }
}
