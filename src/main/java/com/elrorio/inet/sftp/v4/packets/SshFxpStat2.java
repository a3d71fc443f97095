/*
 * Models an SFTP stat request that adds attribute presence flags to the path handled by
 * SshFxpStat. readFrom parses a packet from a stream, and writeTo emits the parent's fields
 * followed by the flags, so the flags always come last on the wire.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStat2 extends SshFxpStat {

    private final AttributePresenceFlags2 flags;

    private static final String FLAGS_PREFIX = decode("");

    // Restores a string constant that is stored XOR-encoded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each char is XORed with one of five keys picked by its index modulo 5, so applying
            // the routine twice restores the input.
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The fields are read in wire order: the uint32 request id, then the path, then the flags.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readValue(in, encoding);
        AttributePresenceFlags2 flags = AttributePresenceFlags2.readFrom(in, encoding);
        SftpPacket packet = new SshFxpStat2(path, flags);
        // The id is set after construction because the constructor takes only the path and the
        // flags.
        packet.setId(id);
        return packet;
    }

    public SshFxpStat2(String path, AttributePresenceFlags2 flags) {
        super(path);
        ToggleState.checkNotNull(flags);

        this.flags = flags;
    }

    public AttributePresenceFlags2 getFlags() {
        return flags;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);

        // The flags are written after the parent's fields, which matches readFrom reading them
        // last.
        flags.writeTo(out);
    }

    public String toString() {
        return super.toString()
                + FLAGS_PREFIX + flags;
    }
}
