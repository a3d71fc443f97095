/*
 * SSH_MSG_KEXDH_INIT carrying the client's value e. readFrom parses the body that follows the type
 * byte, and writeTo emits the type byte, then e as an mpint.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * SSH_MSG_KEXDH_INIT (RFC 4253 section 8): the client's exchange value e.
 */
public class SshMsgKexDhInit extends Message {

    public static final int TYPE = 30;

    private final BigInteger e;

    /**
     * The stream must be positioned just past the type byte, because only the mpint is read here.
     */
    public static SshMsgKexDhInit readFrom(InputStream is) throws IOException {
        return new SshMsgKexDhInit(SshMpint.readBigIntegerFrom(is));
    }

    public SshMsgKexDhInit(BigInteger e) {
        super(TYPE);
        this.e = e;
    }

    public BigInteger getE() {
        return e;
    }

    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        SshMpint.writeBigIntegerTo(e, os);
    }
}
