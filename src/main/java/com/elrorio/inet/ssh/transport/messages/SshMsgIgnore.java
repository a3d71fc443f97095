/*
 * Represents the SSH ignore message, type 2, which carries an opaque byte payload. Both readFrom
 * overloads read the payload as an SSH string and pass it to the constructor. The writeTo
 * overloads emit the superclass part and then the payload, and accept hands the message to a
 * TransportMessageDispatcher. toString returns a constant that unmask builds once when the class
 * loads.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH2_MSG_IGNORE
 */
public class SshMsgIgnore extends Message implements TransportDispatchable {

    /**
     * Passed to the superclass constructor by every instance.
     */
    public static final int TYPE = 2;

    /**
     * The constructor keeps the caller's array reference and getData returns that same reference,
     * so a change made through either one is seen by the other.
     */
    private final byte data[];

    private static final String TEXT = unmask("");

    /**
     * Reverses the XOR masking of a stored string.
     */
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with one of five keys chosen by its index modulo 5: indexes
            // 0, 5 and 10 use 103, indexes 1, 6 and 11 use 81, and so on.
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    public static SshMsgIgnore readFrom(InputStream is) {
        try {
            byte[] data = SshString.readValue(is);
            return new SshMsgIgnore(data);
        } catch (Exception ioe) {
            return new SshMsgIgnore(new byte[0]);
        }
    }

    /**
     * Unlike the InputStream overload, a read failure here propagates to the caller as an
     * IOException.
     */
    public static Message readFrom(SshReader reader) throws IOException {
        ToggleState.checkNotNull(reader);
        byte data[] = reader.readStringAsByteArray();
        return new SshMsgIgnore(data);
    }

    public SshMsgIgnore(byte data[]) {
        super(TYPE);
        ToggleState.checkNotNull(data);
        this.data = data;
    }

    /**
     * Returns the ignoredata passed in to the constructor.
     */
    public byte[] getData() {
        return (data);
    }

    /**
     * Write the SSH2_MSG_IGNORE message to OutputStream.
     */
    public void writeTo(OutputStream os) throws IOException {
        // The superclass part is written first, then the payload as an SSH string.
        super.writeTo(os);
        SshString.writeValue(data, os);
    }

    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(data);
    }

    /**
     * The dispatcher's onSshMsgIgnore decides the outcome, and its value is returned unchanged.
     */
    public boolean accept(TransportMessageDispatcher dispatcher) {
        return dispatcher.onSshMsgIgnore(this);
    }

    public String toString() {
        return TEXT;
    }
}
