/*
 * Pairs a file handle with an SftpFileAttributes value in a packet that can be parsed, written and
 * dispatched. readFrom reads the request id, the handle and then the attributes. writeTo emits the
 * handle and then the attributes after SftpPacket.writeTo, so the read order and the write order
 * must change together. There is no private id constructor here: the id is set on the built packet
 * through setId. Both fields are kept by reference.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFsetstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 10;

    private final byte[] handle;

    private final SftpFileAttributes attrs;

    // Labels are stored XOR-encoded and decoded on class load.
    private static final String[] STRINGS = {decode(""), decode(""), decode("")};

    /**
     * Same per-index XOR scheme with five keys cycling by position, then intern.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long requestId = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        // The attributes are parsed with the caller's encoding, so the reader and the writer must
        // use the same encoding for the bytes to round-trip.
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, encoding);
        SftpPacket packet = new SshFxpFsetstat(handle, attrs);
        packet.setId(requestId);
        return packet;
    }

    public SshFxpFsetstat(byte[] handle, SftpFileAttributes attrs) {
        super(TYPE);
        // Both arguments go through ToggleState.requireNonNull before they are stored.
        ToggleState.requireNonNull(handle);
        ToggleState.requireNonNull(attrs);
        this.handle = handle;
        this.attrs = attrs;
    }

    public byte[] getHandle() {
        return handle;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(handle, out);
        // The attributes follow the handle; readFrom expects exactly this order.
        attrs.writeTo(out, encoding);
    }

    @Override
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        ToggleState.requireNonNull(dispatcher);
        return dispatcher.onSshFxpFsetstat(this);
    }

    @Override
    public String toString() {
        // Builds the text as STRINGS[2], STRINGS[0], the handle bytes separated by spaces,
        // STRINGS[1], then attrs through its toString. The array positions do not follow the
        // output order.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(STRINGS[2]);
        stringBuffer.append(STRINGS[0]);
        for (int i = 0; i < handle.length; i++) {
            stringBuffer.append(handle[i]);
            if (i < handle.length - 1) {
                stringBuffer.append(' ');
            }
        }
        stringBuffer.append(STRINGS[1]).append(attrs);
        return stringBuffer.toString();
    }
}
