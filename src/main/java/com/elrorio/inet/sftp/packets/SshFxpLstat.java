/*
 * Carries a request id and a path string that is converted to and from bytes with a
 * caller-supplied encoding. readFrom reads the id and then the path decoded with that encoding,
 * and sets the id on the new packet. writeTo appends the path, encoded the same way, after
 * SftpPacket.writeTo. The two sides must therefore use the same encoding, or the path will not
 * match. accept routes the packet to onSshFxpLstat.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpLstat extends SftpPacket implements Dispatchable {
    public static final int TYPE = 7;
    private final String path;

    // Label is stored XOR-encoded and decoded on class load.
    private static final String LABEL = decode("");

    /**
     * Each char is XORed with a key picked by its index modulo 5, and the result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long requestId = SshUint32.readLongFrom(in);
        // Unlike the handle-based packets, this string is decoded with the encoding argument
        // rather than kept as raw bytes.
        String path = SshString.readValue(in, encoding);
        SftpPacket packet = new SshFxpLstat(path);
        packet.setId(requestId);
        return packet;
    }

    public SshFxpLstat(String path) {
        super(TYPE);
        ToggleState.requireNonNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        // Encodes the path with the given encoding, which must match the one used when it is read.
        SshString.writeValue(path, encoding, out);
    }

    @Override
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        ToggleState.requireNonNull(dispatcher);
        return dispatcher.onSshFxpLstat(this);
    }

    @Override
    public String toString() {
        // Concatenates the label and the path unchanged, with no quoting or escaping.
        return LABEL + path;
    }
}
