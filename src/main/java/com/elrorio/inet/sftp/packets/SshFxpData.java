/*
 * Wraps a payload byte array as a packet that owns a private copy of the bytes. readFrom reads a
 * request id and then the payload. The private constructor goes through the one-argument
 * constructor, which calls the copying one, and then sets the id. writeTo appends the payload
 * after SftpPacket.writeTo. This class has no dispatch hook.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpData extends SftpPacket {

    public static final int TYPE = 103;

    /**
     * Always a fresh array sized to the requested length; getData returns it directly, so callers
     * can still change its contents.
     */
    private final byte[] data;

    // Label is stored XOR-encoded and decoded on class load.
    private static final String LABEL = decode("");

    /**
     * Per-char XOR with a key picked by index modulo 5; the result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long requestId = SshUint32.readLongFrom(in);
        byte[] data = SshString.readValue(in);
        return new SshFxpData(requestId, data);
    }

    private SshFxpData(long id, byte[] data) {
        this(data);
        setId(id);
    }

    public SshFxpData(byte[] data) {
        // A null array fails here with a NullPointerException on data.length, before any copy is
        // made.
        this(data, 0, data.length);
    }

    /**
     * Copies data[offset] through data[offset+length-1]: a 10-byte array with offset 2 and length
     * 4 keeps bytes 2 to 5. A negative length throws NegativeArraySizeException, and a range past
     * the end makes System.arraycopy throw IndexOutOfBoundsException.
     */
    public SshFxpData(byte[] data, int offset, int length) {
        super(TYPE);
        this.data = new byte[length];
        System.arraycopy(data, offset, this.data, 0, this.data.length);
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(data, out);
    }

    @Override
    public String toString() {
        // Prints only the fixed label and never the payload bytes, whatever their size.
        return LABEL;
    }
}
