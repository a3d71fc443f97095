/*
 * Static helpers that read and write the one-byte SSH boolean.
 */
package com.elrorio.inet.ssh.types;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH boolean (RFC 4251 section 5): one byte, any non-zero value is true.
 */
public final class SshBoolean {

    private SshBoolean() {
    }

    public static boolean readBooleanFrom(InputStream in) throws IOException {
        int b = in.read();
        // read returns -1 at end of stream; that is reported as EOFException rather than read as
        // false.
        if (b < 0) {
            throw new EOFException();
        }
        // Any non-zero byte counts as true; for example, 0x02 reads as true.
        return b != 0;
    }

    public static void writeBooleanTo(boolean value, OutputStream out) throws IOException {
        // Writes only 1 or 0.
        out.write(value ? 1 : 0);
    }
}
