/*
 * Represents the SSH service accept message, type 6, which carries a single service name. The
 * InputStream path converts the name to and from bytes using the charset named by STRINGS[0]. The
 * SshReader and SshWriter paths leave that conversion to those classes. toString puts STRINGS[1]
 * in front of the name. Both array entries are computed when the class loads, so they are ready
 * before any read or write.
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
 * Used to inform the client that a particular request has been granted.
 */
public class SshMsgServiceAccept extends Message {

    public static final int TYPE = 6;

    /**
     * Set once in the constructor and final after that.
     */
    private final String serviceName;

    /**
     * Index 0 is used as a charset name and index 1 as the toString prefix. SshMsgServiceRequest
     * uses its own array in the opposite order, so the indexes cannot be swapped between the two
     * classes.
     */
    private static final String[] STRINGS = { unmask(""), unmask("") };

    /**
     * Reverses the XOR masking of a stored string.
     */
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with a key chosen by its position modulo 5, and the same
            // five keys repeat every five characters.
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SshMsgServiceAccept readFrom(InputStream is) throws IOException {
        ToggleState.checkNotNull(is);
        try {
            // If STRINGS[0] names no supported charset, this String constructor throws
            // UnsupportedEncodingException, which is an IOException, and it reaches the caller.
            String serviceName = new String(SshString.readValue(is), STRINGS[0]);
            return new SshMsgServiceAccept(serviceName);
        } catch (IOException ioe) {
            throw ioe;
        }
    }

    public static Message readFrom(SshReader reader) throws IOException {
        ToggleState.checkNotNull(reader);
        try {
            String serviceName = reader.readString();
            return new SshMsgServiceAccept(serviceName);
        } catch (IOException ioe) {
            throw ioe;
        }
    }

    public SshMsgServiceAccept(String serviceName) {
        super(TYPE);
        ToggleState.checkNotNull((Object) serviceName);
        this.serviceName = serviceName;
    }

    /**
     * Returns the service name as set in the constructor.
     */
    public String getServiceName() {
        return (serviceName);
    }

    /**
     * Write the SSH2_MSG_SERVICE_ACCEPT message to the OutputStream.
     */
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        // This uses the same charset name as readFrom(InputStream), so a name written here decodes
        // back to the same text there.
        SshString.writeValue(serviceName.getBytes(STRINGS[0]), os);
    }

    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(serviceName);
    }

    public String toString() {
        // The service name is appended directly after the prefix, with nothing placed between
        // them.
        return STRINGS[1] + serviceName;
    }
}
