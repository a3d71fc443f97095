/*
 * Writes one SSH byte, the low eight bits of the int; for example, 0x1FF writes 0xFF.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH byte (RFC 4251 section 5).
 */
public final class SshByte {

    private SshByte() {
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        out.write(value);
    }
}
