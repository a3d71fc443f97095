/*
 * Version 4 fstat request: it writes the base request fields, then appends the mask of attributes
 * the server should return.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpFstat;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The version 4 form of {@link SshFxpFstat}: the attribute flags asked for follow.
 */
public class SshFxpFstat2 extends SshFxpFstat {

    private final AttributePresenceFlags2 flags;

    public SshFxpFstat2(byte[] handle, AttributePresenceFlags2 flags) {
        super(handle);
        this.flags = flags;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        // The base fields must come first, with the mask right after them; a null mask makes
        // writeTo throw NullPointerException.
        super.writeTo(out, encoding);
        flags.writeTo(out);
    }
}
