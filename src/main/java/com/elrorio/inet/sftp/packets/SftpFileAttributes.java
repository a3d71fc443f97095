/*
 * Reads and writes the SFTP version 3 ATTRS structure, where the flags word decides which optional
 * fields follow. readFrom and writeTo walk the same fields in the same order, so a structure that
 * is written reads back the same. Extensions come last and are keyed by type name in insertion
 * order.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * File attributes (ATTRS) of SFTP version 3.
 *
 * <pre>
 * uint32   flags
 * uint64   size           if flags &amp; SIZE
 * uint32   uid, gid       if flags &amp; UIDGID
 * uint32   permissions    if flags &amp; PERMISSIONS
 * uint32   atime, mtime   if flags &amp; ACMODTIME
 * uint32   extended_count if flags &amp; EXTENDED, then that many (string type, string data)
 * </pre>
 */
public class SftpFileAttributes {

    /**
     * Each flag bit that is set adds its field group to the wire form. For example, flags 0x5
     * means size and then permissions, which is 12 bytes after the flags word.
     */
    public static final int SIZE = 0x00000001;
    public static final int UIDGID = 0x00000002;
    public static final int PERMISSIONS = 0x00000004;
    public static final int ACMODTIME = 0x00000008;
    /**
     * As an int this constant is negative, so tests must use a bitwise and rather than a
     * comparison.
     */
    public static final int EXTENDED = 0x80000000;

    public static int controlFlag;

    protected int flags;
    protected long size;
    protected int uid;
    protected int gid;
    protected int permissions;
    protected long atime;
    protected long mtime;
    /**
     * Keeps extensions in the order they were read or added, so writing them back reproduces that
     * order. A duplicate type name read from the wire keeps its first position but only its last
     * data.
     */
    protected final Map extensions = new LinkedHashMap();

    public static SftpFileAttributes readFrom(InputStream in, String encoding) throws IOException {
        SftpFileAttributes attrs = new SftpFileAttributes();
        attrs.flags = SshUint32.readIntFrom(in);
        if ((attrs.flags & SIZE) != 0) {
            // The size is read as a signed big-endian long, so values above Long.MAX_VALUE come
            // out negative.
            attrs.size = new DataInputStream(in).readLong();
        }
        if ((attrs.flags & UIDGID) != 0) {
            attrs.uid = SshUint32.readIntFrom(in);
            attrs.gid = SshUint32.readIntFrom(in);
        }
        if ((attrs.flags & PERMISSIONS) != 0) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        if ((attrs.flags & ACMODTIME) != 0) {
            // Times go through the long variant, leaving room for 32-bit values above
            // Integer.MAX_VALUE.
            attrs.atime = SshUint32.readLongFrom(in);
            attrs.mtime = SshUint32.readLongFrom(in);
        }
        // Extensions come last because they end the structure. With EXTENDED unset, this reads
        // nothing.
        attrs.readExtensions(in, encoding);
        return attrs;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        SshUint32.writeIntTo(flags, out);
        if ((flags & SIZE) != 0) {
            // A field whose flag bit is unset is skipped, so a value stored without its bit is
            // never sent.
            new DataOutputStream(out).writeLong(size);
        }
        if ((flags & UIDGID) != 0) {
            SshUint32.writeIntTo(uid, out);
            SshUint32.writeIntTo(gid, out);
        }
        if ((flags & PERMISSIONS) != 0) {
            SshUint32.writeIntTo(permissions, out);
        }
        if ((flags & ACMODTIME) != 0) {
            SshUint32.writeLongTo(atime, out);
            SshUint32.writeLongTo(mtime, out);
        }
        writeExtensions(out, encoding);
    }

    protected void readExtensions(InputStream in, String encoding) throws IOException {
        if ((flags & EXTENDED) != 0) {
            // The count is read as a signed int, so a count with the top bit set reads as negative
            // and the loop runs zero times.
            int count = SshUint32.readIntFrom(in);
            for (int i = 0; i < count; i++) {
                // Keys are decoded with the encoding, while the data stays as raw bytes;
                // writeExtensions relies on this by casting values back to byte[].
                extensions.put(SshString.readValue(in, encoding), SshString.readValue(in));
            }
        }
    }

    protected void writeExtensions(OutputStream out, String encoding) throws IOException {
        if ((flags & EXTENDED) != 0) {
            // The count is taken from the map size, so it matches the pairs that follow even after
            // entries are added or merged.
            SshUint32.writeIntTo(extensions.size(), out);
            for (Iterator itr = extensions.entrySet().iterator(); itr.hasNext();) {
                Map.Entry entry = (Map.Entry) itr.next();
                SshString.writeValue((String) entry.getKey(), encoding, out);
                SshString.writeValue((byte[]) entry.getValue(), out);
            }
        }
    }

    public String toString() {
        // Flags print in hex and permissions in octal, so 0755 shows as "755". Only the extension
        // names are shown, not their data.
        return "flags=" + Integer.toHexString(flags) + " size=" + size + " uid=" + uid + " gid=" + gid
                + " permissions=" + Integer.toOctalString(permissions) + " atime=" + atime + " mtime=" + mtime
                + " extensions=" + extensions.keySet();
    }
}
