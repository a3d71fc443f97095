/*
 * Reads and writes the SSH length-prefixed string: a big-endian uint32 byte count through
 * SshUint32, then the raw bytes; the charset overloads only convert between a String and those
 * bytes.
 */
package com.elrorio.inet.ssh.types;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH string (RFC 4251 section 5): uint32 length, then that many bytes.
 */
public final class SshString {

    private SshString() {
    }

    public static byte[] readValue(InputStream in) throws IOException {
        long length = SshUint32.readLongFrom(in);
        // Java arrays are int-indexed, so a count above 2147483647 can't be allocated; a count of
        // 0 gives an empty array and reads nothing more.
        if (length > Integer.MAX_VALUE) {
            throw new IOException("string too long: " + length);
        }
        byte[] value = new byte[(int) length];
        // readFully throws EOFException if the stream ends before the count is met.
        new DataInputStream(in).readFully(value);
        return value;
    }

    public static String readValue(InputStream in, String charsetName) throws IOException {
        return new String(readValue(in), charsetName);
    }

    public static void writeValue(byte[] value, OutputStream out) throws IOException {
        SshUint32.writeLongTo(value.length, out);
        out.write(value);
    }

    public static void writeValue(String value, String charsetName, OutputStream out) throws IOException {
        writeValue(value.getBytes(charsetName), out);
    }
}
