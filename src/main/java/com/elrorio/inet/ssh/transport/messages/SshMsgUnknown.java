package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Message with an unknown message type and an unknown encoding passed around
 * as raw bytes.
 */
public class SshMsgUnknown extends Message implements TransportDispatchable {

    private final byte data[];

    private static final String TEXT = unmask("");

    /**
     * Reverses the XOR masking of a stored string.
     */
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public SshMsgUnknown(int type, byte data[]) {
        super(type);
        ToggleState.checkNotNull(data);
        this.data = data;
    }

    /**
     * Returns the SSH message data passed in to the constructor.
     */
    public byte[] getData() {
        return (data);
    }

    /**
     * Write the SSH2 message to OutputStream.
     */
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        os.write(data);
    }

    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.write(data);
    }

    public boolean accept(TransportMessageDispatcher dispatcher) {
        return dispatcher.onSshMsgUnknown(this);
    }

    public String toString() {
        return TEXT + type;
    }
}
