/*
 * Thin writer over a stream that hands each SSH wire type to the shared type helpers.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes SSH wire types (RFC 4251 section 5) to a stream; text strings are UTF-8.
 */
public class SshWriter {

    private final OutputStream out;

    public SshWriter(OutputStream out) {
        this.out = out;
    }

    public void writeString(byte[] value) throws IOException {
        SshString.writeValue(value, out);
    }

    /**
     * Encodes the text as UTF-8 before framing it as a length-prefixed SSH string.
     */
    public void writeString(String value) throws IOException {
        SshString.writeValue(value, "UTF-8", out);
    }

    /**
     * Takes a long so the full unsigned uint32 range fits.
     */
    public void writeUint32(long value) throws IOException {
        SshUint32.writeLongTo(value, out);
    }

    /**
     * Writes raw bytes with no length prefix, unlike writeString; Message uses it for the single
     * type byte.
     */
    public void write(byte[] data) throws IOException {
        out.write(data);
    }
}
