/*
 * Encodes SSH uint32 values; readLongFrom gives the unsigned value, readIntFrom the same four
 * bytes as a signed int.
 */
package com.elrorio.inet.ssh.types;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH uint32 (RFC 4251 section 5): four bytes, most significant first.
 */
public final class SshUint32 {

    private SshUint32() {
    }

    public static long readLongFrom(InputStream in) throws IOException {
        // The mask drops sign extension: bytes FF FF FF FF give readInt -1, then 4294967295.
        return new DataInputStream(in).readInt() & 0xFFFFFFFFL;
    }

    public static int readIntFrom(InputStream in) throws IOException {
        return new DataInputStream(in).readInt();
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        // Only the low 32 bits are written, most significant first; 0x01020304 goes out as 01 02
        // 03 04.
        out.write(new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        // The int is sign-extended to long, but only its low 32 bits go out, so -1 is written as
        // FF FF FF FF.
        writeLongTo(value, out);
    }
}
