/*
 * Represents the SSH new-keys message, type 21, which has no fields beyond its type. Both readFrom
 * overloads check their argument and return a new instance without reading anything from it.
 * toString returns a constant that unmask builds when the class loads.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.ToggleState;

import java.io.InputStream;

/**
 * Message to issue a switch to new keys.
 */
public class SshMsgNewKeys extends Message {

    public static final int TYPE = 21;

    private static final String TEXT = unmask("");

    /**
     * Reverses the XOR masking of a stored string.
     */
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is picked by the index modulo 5, so index 7 uses the key for case 2, which
            // is 19.
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * No bytes are consumed from is, so the stream position is unchanged after this call.
     */
    public static SshMsgNewKeys readFrom(InputStream is) {
        ToggleState.checkNotNull(is);
        return new SshMsgNewKeys();
    }

    public static Message readFrom(SshReader reader) {
        ToggleState.checkNotNull(reader);
        return new SshMsgNewKeys();
    }

    public SshMsgNewKeys() {
        super(TYPE);

    }

    public String toString() {
        return TEXT;
    }
}
