/*
 * SSH_MSG_KEXDH_REPLY carrying the server's host key blob, its exchange value f and the signature
 * blob. readFrom and writeTo handle these three fields in the same order, after the type byte.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * SSH_MSG_KEXDH_REPLY (RFC 4253 section 8): the server's host key K_S, its exchange value f and the signature of H.
 */
public class SshMsgKexDhReply extends Message {

    public static final int TYPE = 31;

    private final byte[] serverHostKey;
    private final BigInteger f;
    private final byte[] signature;

    /**
     * Fields are read in wire order: the host key string, then f as an mpint, then the signature
     * string. Any other order misparses the message.
     */
    public static SshMsgKexDhReply readFrom(InputStream is) throws IOException {
        byte[] serverHostKey = SshString.readValue(is);
        BigInteger f = SshMpint.readBigIntegerFrom(is);
        return new SshMsgKexDhReply(serverHostKey, f, SshString.readValue(is));
    }

    public SshMsgKexDhReply(byte[] serverHostKey, BigInteger f, byte[] signature) {
        super(TYPE);
        this.serverHostKey = serverHostKey;
        this.f = f;
        this.signature = signature;
    }

    /**
     * Returns the stored array itself rather than a copy, so callers must not change it.
     */
    public byte[] getServerHostKey() {
        return serverHostKey;
    }

    public BigInteger getF() {
        return f;
    }

    public byte[] getSignature() {
        return signature;
    }

    /**
     * Mirrors readFrom after the type byte, so a message that is written and read back has the
     * same fields.
     */
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        SshString.writeValue(serverHostKey, os);
        SshMpint.writeBigIntegerTo(f, os);
        SshString.writeValue(signature, os);
    }
}
