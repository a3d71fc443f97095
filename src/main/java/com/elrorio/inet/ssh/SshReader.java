/*
 * Thin reader over a stream that hands each SSH wire type to the shared type helpers; strings are
 * read either as raw bytes or as UTF-8 text.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads SSH wire types (RFC 4251 section 5) from a stream; text strings are UTF-8.
 */
public class SshReader {

    private final InputStream in;

    public SshReader(InputStream in) {
        this.in = in;
    }

    public byte[] readStringAsByteArray() throws IOException {
        return SshString.readValue(in);
    }

    public String readString() throws IOException {
        return SshString.readValue(in, "UTF-8");
    }

    /**
     * Returned as a long, a type wide enough to hold every unsigned uint32 value up to 4294967295.
     */
    public long readUint32() throws IOException {
        return SshUint32.readLongFrom(in);
    }
}
