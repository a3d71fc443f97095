/*
 * Carries a single int version and, unlike the other packets in this package, no request id.
 * readFrom reads only the version, and setId is never called. writeTo does not call
 * SftpPacket.writeTo: it writes the type as one byte and then the version as a uint32 itself.
 * accept routes the packet to onSshFxpInit.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpInit extends SftpPacket implements Dispatchable {

    public static final int TYPE = 1;

    private final int version;

    // Label is stored XOR-encoded and decoded on class load.
    private static final String LABEL = decode("");

    /**
     * XOR with five keys rotating by char index, then intern.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        // The version is read with readIntFrom into an int, unlike the long request ids that the
        // other readers use.
        return new SshFxpInit(SshUint32.readIntFrom(in));
    }

    public SshFxpInit(int version) {
        super(TYPE);
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        // Only out is checked; the encoding argument is never used.
        ToggleState.requireNonNull(out);
        // type is the inherited field, written through SshByte ahead of the version, with no
        // request id between them.
        SshByte.writeIntTo(type, out);
        SshUint32.writeIntTo(version, out);
    }

    @Override
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        ToggleState.requireNonNull(dispatcher);
        return dispatcher.onSshFxpInit(this);
    }

    @Override
    public String toString() {
        // The version is appended to the label in decimal, for example 3 prints as the label
        // followed by "3".
        return LABEL + version;
    }
}
