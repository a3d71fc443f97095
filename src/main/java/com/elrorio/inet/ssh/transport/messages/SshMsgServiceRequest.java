/*
 * Represents the SSH service request message, type 5, which carries a single service name. The
 * InputStream path converts the name to and from bytes using the charset named by STRINGS[1]. The
 * SshReader and SshWriter paths use readString and writeString instead. toString puts STRINGS[0]
 * in front of the name. Both entries of STRINGS are computed once when the class loads.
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
 * This message requests a particular service from the peer.
 */
public class SshMsgServiceRequest extends Message {

    public static final int TYPE = 5;

    /**
     * Final and assigned only in the constructor.
     */
    private final String serviceName;

    /**
     * Here index 1 is the charset name and index 0 is the toString prefix, the opposite order from
     * SshMsgServiceAccept.
     */
    private static final String[] STRINGS = { unmask(""), unmask("") };

    /**
     * Reverses the XOR masking of a stored string.
     */
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with one of five keys by its index modulo 5, so index 4 uses
            // 124 and index 5 goes back to 76.
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SshMsgServiceRequest readFrom(InputStream is) throws IOException {
        ToggleState.checkNotNull(is);
        // An unsupported charset name raises UnsupportedEncodingException, which is an
        // IOException, from this String constructor.
        String serviceName = new String(SshString.readValue(is), STRINGS[1]);
        return new SshMsgServiceRequest(serviceName);
    }

    public static Message readFrom(SshReader reader) throws IOException {
        ToggleState.checkNotNull(reader);
        // Here the SshReader decodes the string itself, so STRINGS is not used on this path.
        String serviceName = reader.readString();
        return new SshMsgServiceRequest(serviceName);
    }

    public SshMsgServiceRequest(String serviceName) {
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

    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        // This matches the charset in readFrom(InputStream) so that the name round-trips through
        // that pair.
        SshString.writeValue(serviceName.getBytes(STRINGS[1]), os);
    }

    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(serviceName);
    }

    public String toString() {
        // Built by string concatenation on every call.
        return STRINGS[0] + serviceName;
    }
}
