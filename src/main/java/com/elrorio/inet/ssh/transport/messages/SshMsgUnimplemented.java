/*
 * Represents the SSH unimplemented message, type 3, which carries the number of a message the peer
 * could not handle. The readFrom overloads read that number as a uint32, through SshUint32 or
 * through SshReader, and pass it to the constructor. The writeTo overloads write the superclass
 * part and then the number in the same form. toString adds the number to a constant that unmask
 * builds when the class loads.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ToggleState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH2_MSG_UNIMPLEMENTED
 */
public class SshMsgUnimplemented extends Message {

    public static final int TYPE = 3;

    /**
     * Held as a long because an SSH uint32 can exceed Integer.MAX_VALUE; for example, 4294967295
     * does not fit in an int.
     */
    private final long messageNo;

    private static final String TEXT = unmask("");

    /**
     * Reverses the XOR masking of a stored string.
     */
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with a key chosen by its index modulo 5, so index 3 uses 6.
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SshMsgUnimplemented readFrom(InputStream is) throws IOException {
        ToggleState.checkNotNull(is);
        // The stream overload reads through SshUint32.readLongFrom, while the reader overload
        // below uses readUint32. Both produce a long.
        long messageNo = SshUint32.readLongFrom(is);
        return new SshMsgUnimplemented(messageNo);
    }

    public static Message readFrom(SshReader reader) throws IOException {
        ToggleState.checkNotNull(reader);
        long messageNo = reader.readUint32();
        return new SshMsgUnimplemented(messageNo);
    }

    /**
     * The value is stored with no range check, so a negative value or one above 4294967295 is kept
     * as given until it is written.
     */
    public SshMsgUnimplemented(long messageNo) {
        super(TYPE);
        this.messageNo = messageNo;
    }

    /**
     * Get the message number that the peer does not implement.
     *
     * @return Message number.
     */
    public long getMessageNo() {
        return (messageNo);
    }

    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        // Written after the superclass part, in the same uint32 form that readFrom(InputStream)
        // reads.
        SshUint32.writeLongTo(messageNo, os);
    }

    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeUint32(messageNo);
    }

    public String toString() {
        // The long is turned into decimal text, so a messageNo of 42 appends the characters 42.
        return TEXT + messageNo;
    }
}
