/*
 * Version 4 lstat request: it writes the base path request, then appends the mask of attributes
 * the server should return.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpLstat;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The version 4 form of {@link SshFxpLstat}: the attribute flags asked for follow.
 */
public class SshFxpLstat2 extends SshFxpLstat {

    private final AttributePresenceFlags2 flags;

    public SshFxpLstat2(String path, AttributePresenceFlags2 flags) {
        super(path);
        this.flags = flags;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        // The path fields must come first, with the mask right after them; a null mask makes
        // writeTo throw NullPointerException.
        super.writeTo(out, encoding);
        flags.writeTo(out);
    }
}
