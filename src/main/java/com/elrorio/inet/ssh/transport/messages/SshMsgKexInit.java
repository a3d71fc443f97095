/*
 * SSH_MSG_KEXINIT as written to the wire: the type byte, the cookie, each name-list, the
 * first-kex-packet-follows flag, then a reserved uint32 of zero.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_MSG_KEXINIT (RFC 4253 section 7.1).
 */
public class SshMsgKexInit extends Message {

    public static final int TYPE = 20;

    private final byte[] cookie;
    private final String[][] nameLists;
    private final boolean firstKexPacketFollows;

    /**
     * @param cookie 16 random bytes
     * @param nameLists the ten name-lists in RFC order: kex, server host key, encryption c-s and s-c, mac c-s and
     *                  s-c, compression c-s and s-c, languages c-s and s-c
     */
    public SshMsgKexInit(byte[] cookie, String[][] nameLists, boolean firstKexPacketFollows) {
        super(TYPE);
        this.cookie = cookie;
        this.nameLists = nameLists;
        this.firstKexPacketFollows = firstKexPacketFollows;
    }

    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        // The cookie is written raw with no length prefix, so it must be exactly 16 bytes for the
        // fields after it to line up.
        os.write(cookie);
        // Writes every entry in array order, so the caller must pass all ten lists in RFC order;
        // an empty inner array gives an empty name string.
        for (int i = 0; i < nameLists.length; i++) {
            SshNameList.writeNamesTo(nameLists[i], os);
        }
        SshBoolean.writeBooleanTo(firstKexPacketFollows, os);
        // The reserved trailing field, always written as zero.
        SshUint32.writeLongTo(0, os);
    }
}
