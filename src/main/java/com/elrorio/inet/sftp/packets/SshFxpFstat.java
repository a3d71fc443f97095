/*
 * Represents a packet that names an open file only by its handle bytes, next to a request id.
 * readFrom reads the id and the handle, builds the packet with the public constructor and then
 * calls setId. writeTo appends the handle after SftpPacket.writeTo, which mirrors that read.
 * accept routes the packet to onSshFxpFstat and returns that callback's result.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 8;

    /**
     * Not copied: the array passed in is the same one that getHandle returns and writeTo sends.
     */
    private final byte[] handle;

    // Labels are stored XOR-encoded and decoded on class load.
    private static final String[] STRINGS = {decode(""), decode("")};

    /**
     * XORs each char with a key chosen by its index modulo 5 and interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long requestId = SshUint32.readLongFrom(in);
        // The encoding is not used because the handle is read as raw bytes.
        byte[] handle = SshString.readValue(in);
        SftpPacket packet = new SshFxpFstat(handle);
        packet.setId(requestId);
        return packet;
    }

    public SshFxpFstat(byte[] handle) {
        super(TYPE);
        ToggleState.requireNonNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(handle, out);
    }

    @Override
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        ToggleState.requireNonNull(dispatcher);
        return dispatcher.onSshFxpFstat(this);
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer(STRINGS[0]);
        stringBuffer.append(STRINGS[1]);
        // Each byte is printed as a signed decimal, so 0xFF shows as -1, with one space between
        // bytes and none after the last.
        for (int i = 0; i < handle.length; i++) {
            stringBuffer.append(handle[i]);
            if (i < handle.length - 1) {
                stringBuffer.append(' ');
            }
        }
        return stringBuffer.toString();
    }
}
