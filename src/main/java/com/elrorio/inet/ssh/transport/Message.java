/*
 * Base of SSH message payloads: it stores the message type and writes it as the first byte.
 * Subclasses override writeTo(OutputStream), call the super method first, then append their own
 * fields.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshWriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An SSH message payload (RFC 4253 section 6): the message type byte, then the fields the subclasses write.
 */
public abstract class Message {

    protected final int type;

    protected Message(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void writeTo(OutputStream os) throws IOException {
        // OutputStream.write(int) writes only the low eight bits, so a type above 255 is
        // truncated.
        os.write(type);
    }

    public void writeTo(SshWriter writer) throws IOException {
        writer.write(new byte[] {(byte) type});
    }
}
